package unnamed

/** The validateOtp body under the name the code screen uses: ValidateOtpBody(phone, otp, reference). */
typealias ValidateOtpBody = ValidateOtpRequest
