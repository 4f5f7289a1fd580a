package unnamed

/** The logout body under the name the account form's view model uses: LogoutRequest(cookie). */
typealias LogoutRequest = LogoutParameters
