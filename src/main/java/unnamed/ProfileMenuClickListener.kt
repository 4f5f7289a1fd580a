package unnamed

import android.view.View
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.profile.fragments.CreditCardFragment
import com.syverio.appcompania.views.profile.fragments.ProfileFragment
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment

/** Click on a screen's menu or back button: the owner is the screen, index which button. */
class ProfileMenuClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (owner) {
            // Profile: "see all my orders".
            is ProfileFragment -> owner.navigateToOrders()
            // Saved cards: back.
            is CreditCardFragment -> owner.findNavController().popBackStack()
            // Reserved turn: back.
            is TurnReserveFragment -> owner.findNavController().popBackStack()
        }
    }
}
