package unnamed

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The fashion header's back: to the lobby. */
class ActionHomeFashionMainToMenu : NavDirections {
    override val actionId: Int = R.id.action_homeFashionMain_to_menu
    override val arguments: Bundle get() = Bundle()
}
