package unnamed

/**
 * A row of the my-addresses list as the edit screen's argument is built from it: its fields go,
 * in this order, into AddressModel's (addressName, addressType, city, postalCode, country,
 * geoCoordinate, neighborhood, state, number, street, receiverName, reference, complement, id).
 */
data class AddressItem(
    val id: String?,
    val alias: String?,
    val address: String?,
    val city: String?,
    val department: String?,
    val complement: List<Double>?,
    val neighborhood: String?,
    val latitude: String?,
    val longitude: String?,
    val zone: String?,
    val name: String?,
    val phone: String?,
    val notes: String?,
    val type: String?
) {
    companion object {
        /** The row of a saved address. */
        fun of(address: Address) = AddressItem(
            address.id, address.addressType, address.city, address.postalCode, address.country, address.geoCoordinates,
            address.neighborhood, address.state, address.number, address.street, address.receiverName, address.reference,
            address.complement, address.id
        )
    }
}
