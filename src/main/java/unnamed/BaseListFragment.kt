package unnamed

import androidx.fragment.app.Fragment

/** Base of the list screens. */
abstract class BaseListFragment : Fragment()
