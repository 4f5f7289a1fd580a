package unnamed

/** Base of the fragments that host a nested navigation graph of their own. */
abstract class BaseHostFragment : BaseFragment()
