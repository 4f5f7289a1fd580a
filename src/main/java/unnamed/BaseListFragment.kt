package unnamed

import androidx.fragment.app.Fragment

/** Base of the list screens (turn dependencies, Puntos Colombia). */
abstract class BaseListFragment : Fragment()
