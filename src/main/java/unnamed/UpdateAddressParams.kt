package unnamed

/** A home-delivery address update of a customer; request is the body the profile service takes. */
data class UpdateAddressParams(val customerId: String?, val address: UpdateAddressData) {
    val request: UpdateAddressRequest
        get() = UpdateAddressRequest(
            customerId ?: "",
            Address(
                addressId = address.addressId, receiverName = address.receiverName, country = address.country,
                state = address.state, city = address.city, number = address.number, neighborhood = address.neighborhood,
                geoCoordinates = address.geoCoordinates, street = address.street, complement = address.complement,
                addressType = address.addressType
            )
        )
}
