package unnamed

/** A new address for the user [email] (setaddress, setguestaddress; see ProfileAddressForms). */
data class CreateAddressRequest(val email: String, val address: NewAddressRequest)
