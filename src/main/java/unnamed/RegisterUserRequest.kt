package unnamed

/** An identity registration: the user's name and a document photo's bytes and file name. */
data class RegisterUserRequest(val name: String, val fileBytes: ByteArray, val fileName: String)
