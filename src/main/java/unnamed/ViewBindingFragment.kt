package unnamed

import androidx.fragment.app.Fragment

/** Base of the screens that show a bound view (SOAT certificate). */
abstract class ViewBindingFragment : Fragment()
