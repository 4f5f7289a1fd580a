package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.models.puntoscolombia.PointDataModel
import com.syverio.appcompania.views.initialaccess.fragments.RecoverPasswordEmailFragment
import com.syverio.appcompania.views.puntoscolombia.fragments.PuntosColombiaFragment

/**
 * Observer of a screen's form state: the owner is the screen and index tells which of its values
 * this is.
 */
class ProfileStateObserver(private val owner: Any, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (owner) {
            // Recovery email: the send button looks ready once the email looks valid.
            is RecoverPasswordEmailFragment -> owner.binding.sendButton.alpha = if (value == true) 1f else 0.5f
            // Puntos Colombia: once the points are shown, the carousel advances on its timer.
            is PuntosColombiaFragment -> if (index == 16 && (value as? PointDataModel)?.isError == false) {
                owner.autoScrollTimer.schedule(owner.AutoScrollTask(), AUTO_SCROLL_MS, AUTO_SCROLL_MS)
            }
        }
    }

    companion object {
        private const val AUTO_SCROLL_MS = 5000L
    }
}
