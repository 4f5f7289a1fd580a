package unnamed

/** Base of the wallet's QR screens: a fragment whose view models come from the app's factory. */
abstract class BaseQrFragment : BaseFragment()
