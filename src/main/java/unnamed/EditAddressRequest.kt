package unnamed

/** A changed address of the user [email] (the edit screen's UpdateAddressRequest). */
data class EditAddressRequest(val email: String, val address: EditAddressData)
