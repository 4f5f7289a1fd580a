package unnamed

/** The chosen address of the order form [id] (updateAddress / updateGuestAddress, see ProfileAddressCalls). */
data class AddressRequest(
    val id: String = "",
    val address: AddressPayload = AddressPayload()
)
