package unnamed

/** An identity registration with the photo in Base64. */
data class RegisterUserIosRequest(val name: String, val fileBase64: String, val fileName: String)
