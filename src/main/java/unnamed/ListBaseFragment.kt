package unnamed

import androidx.fragment.app.Fragment

/** Base of the list screens (saved SOAT consultations). */
abstract class ListBaseFragment : Fragment()
