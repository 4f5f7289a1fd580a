package unnamed

/** Base of the code screen: its view model comes from the app's factory. */
abstract class BaseCodeOtpFragment : BaseBindingFragment()
