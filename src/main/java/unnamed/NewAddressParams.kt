package unnamed

/** A store-pickup address to add to a customer; request is the body the profile service takes. */
data class NewAddressParams(val customerId: String?, val address: NewAddressData) {
    val request: UpdateAddressRequest
        get() = UpdateAddressRequest(
            customerId ?: "",
            Address(
                receiverName = address.receiverName, complement = address.complement, neighborhood = address.neighborhood,
                country = address.country, state = address.state, number = address.number, street = address.street,
                geoCoordinates = address.geoCoordinates, postalCode = address.postalCode, city = address.city,
                addressType = address.addressType
            )
        )
}
