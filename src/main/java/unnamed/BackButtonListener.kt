package unnamed

import android.view.View
import androidx.fragment.app.Fragment

/** A screen's back button (19: the QR reader): back, as the system's back does. */
class BackButtonListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        (owner as? Fragment)?.activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
