package unnamed

/**
 * A row of the profile's my-addresses list as its edit menu's model is built from it: the screen
 * reads these names, in this order, into AddressModel's (addressName, addressType, city,
 * postalCode, country, geoCoordinate, neighborhood, state, number, street, receiverName,
 * reference, complement, id), as the delivery menu's AddressItem is read; that one reads
 * department and complement at other places and with other types, so these rows are a class of
 * their own (the screen imports it as AddressItem).
 */
data class MyAddressItem(
    val id: String?,
    val fullAddress: String?,
    val zipCode: String?,
    val country: String?,
    val longitude: String?,
    val department: List<Double>?,
    val latitude: String?,
    val phone: String?,
    val receiverName: String?,
    val defaultAddress: String?,
    val neighborhood: String?,
    val city: String?,
    val complement: String?,
    val alias: String?
) {
    companion object {
        /** The row of a saved address (its id first, as the edit screen sends it back). */
        fun of(address: Address) = MyAddressItem(
            address.id, address.addressType, address.city, address.postalCode, address.country, address.geoCoordinates,
            address.neighborhood, address.state, address.number, address.street, address.receiverName, address.reference,
            address.complement, address.id
        )
    }
}
