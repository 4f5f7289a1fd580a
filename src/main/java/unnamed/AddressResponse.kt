package unnamed

/** UpdateAddressResponse under another name. */
typealias AddressResponse = UpdateAddressResponse
