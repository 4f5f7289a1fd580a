package unnamed

/** Base of the wallet's screens: a screen of the app (its view models from the app's factory). */
abstract class BaseWalletFragment : BaseFragment()
