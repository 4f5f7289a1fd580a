package unnamed

/** The raw body of the enableLogin answer, from which the login and OTP responses are read. */
class EnableLoginResponse(val body: String)
