package unnamed

/** A password-code validation's answer (token, cookie, expiry, token type, scope), as the password screens read it. */
typealias ValidateAuthOtpModel = OtpValidationResponse
