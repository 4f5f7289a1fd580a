package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lobby.views.LobbyOnboardingView

/**
 * Binding of activity_main.xml. The screens reach the one bottom navigation under four names
 * (bottomNavigation, bottomNavigationView, navView, navigationBar).
 */
class ActivityMainBinding(
    private val rootView: ConstraintLayout,
    val navView: BottomNavigationView,
    val navHostFragmentLobby: FragmentContainerView,
    val loginContainer: FrameLayout
) : ViewBinding {

    val bottomNavigation: BottomNavigationView get() = navView
    val bottomNavigationView: BottomNavigationView get() = navView
    val navigationBar: BottomNavigationView get() = navView

    /** The first-time lobby tour over the home. */
    val lobbyOnboardingView: LobbyOnboardingView get() = rootView.findViewById(R.id.lobby_onboarding_view)

    /** The shipping-rate panel the fashion screens check before their header's taps. */
    val shipRateLayout: ShipRateLayout get() = rootView.findViewById(R.id.ship_rate_layout)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as ConstraintLayout
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.nav_view),
                root.findViewById(R.id.nav_host_fragment_lobby),
                root.findViewById(R.id.login_container)
            )
        }
    }
}
