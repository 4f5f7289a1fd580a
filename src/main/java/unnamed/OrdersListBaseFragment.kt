package unnamed

/** Base of the orders list: a fragment whose view models come from the app's factory. */
abstract class OrdersListBaseFragment : BaseFragment()
