package unnamed

/** Base of the alternative login's recovery email screen: a login screen with snackbar messages. */
abstract class BaseEmailFragment : BaseLoginFragment()
