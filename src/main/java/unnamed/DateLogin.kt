package unnamed

/** SaveDataLoginResponse under another name. */
typealias DateLogin = SaveDataLoginResponse
