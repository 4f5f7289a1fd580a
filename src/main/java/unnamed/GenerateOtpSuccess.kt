package unnamed

/** A generateotp answer handed to the OTP screen: its body. */
class GenerateOtpSuccess(val body: GenerateOtpResponse)
