package unnamed

/** The shipping data of a pickup: the user's addresses and the store's address. */
data class ShippingAddressRequest(val addresses: List<Address>, val storeAddress: StoreAddress)
