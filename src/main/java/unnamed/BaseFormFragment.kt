package unnamed

/** Base of the alternative login's create-password form: its view model comes from the app's factory. */
abstract class BaseFormFragment : BaseFragment()
