package unnamed

import androidx.fragment.app.Fragment

/** Base of the services' lobby screens (SOAT). */
abstract class LobbyBaseFragment : Fragment()
