package unnamed

/** Base of the legal terms screen: a fragment whose view models come from the app's factory. */
abstract class LegalTermsBaseFragment : BaseFragment()
