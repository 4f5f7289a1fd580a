package unnamed

/** A validateotp answer handed to the OTP screen: its body and the session time in seconds. */
class ValidateOtpSuccess(val body: ValidateOtpResponse) {
    val timeInitial: String? get() = body.timeInitial
}
