package unnamed

/**
 * The addresses the delivery-method screens work with: the user's saved addresses and, when the
 * order form is set for pickup, its store.
 */
data class AddressesModel(
    val addresses: List<Address>? = null,
    val store: StoreModel? = null
) {
    /** The addresses alone, as the add-address screen passes a guest's stored one (source tells where from). */
    constructor(addresses: List<Address>, source: Int) : this(addresses, null)
}
