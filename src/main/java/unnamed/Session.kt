package unnamed

/** A login session: the value enableLogin answers, sent back with the OTP requests. */
data class Session(val value: String)
