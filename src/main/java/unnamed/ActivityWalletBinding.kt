package unnamed

/** The wallet activity's binding under the name the send receipt reads it by (its `bottomNavigation`). */
typealias ActivityWalletBinding = ActivityTuyaBinding
