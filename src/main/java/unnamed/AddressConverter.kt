package unnamed

/**
 * Makes a shipping address ready for the sync request: blank fields are sent as absent, and an
 * address without its own id takes its list id.
 */
object AddressConverter {
    fun convert(address: Address): Address {
        fun String?.orAbsent() = this?.takeIf { it.isNotBlank() }
        return Address(
            address.addressId.orAbsent() ?: address.id.orAbsent(),
            address.addressType.orAbsent(),
            address.receiverName.orAbsent(),
            address.geoCoordinates?.takeIf { it.size == 2 },
            address.isDisposable,
            address.postalCode.orAbsent(),
            address.city.orAbsent(),
            address.state.orAbsent(),
            address.country.orAbsent(),
            address.street.orAbsent(),
            address.number.orAbsent(),
            address.neighborhood.orAbsent(),
            address.complement.orAbsent(),
            address.reference.orAbsent(),
            address.dependencyCode.orAbsent()
        )
    }
}
