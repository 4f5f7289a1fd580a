package unnamed

import androidx.fragment.app.Fragment

/** Base of the services' splash screens (turn, healthy life). */
abstract class BaseSplashFragment : Fragment()
