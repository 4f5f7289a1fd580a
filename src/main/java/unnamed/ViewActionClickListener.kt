package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment

/**
 * Click handler of the lobby header's profile button (built as (fragment, 24)): opens the profile,
 * after login for a guest.
 */
class ViewActionClickListener(private val fragment: LobbyFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.lobbyViewModel.isUserNotLogged()) {
            fragment.requireLogin { openProfile() }
        } else {
            openProfile()
        }
    }

    private fun openProfile() {
        if (fragment.isAdded) {
            fragment.findNavController().navigate(R.id.navigation_profile)
        }
    }
}
