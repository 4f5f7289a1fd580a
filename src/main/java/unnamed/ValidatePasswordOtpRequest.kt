package unnamed

/** The validatePassword body under the name the password screens use. */
typealias ValidatePasswordOtpRequest = ValidatePasswordParameters
