package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.views.puntoscolombia.fragments.PuntosColombiaFragment

/** A screen's click handler: the owner is the screen and index tells which of its clicks this is. */
class FragmentClickListener(private val owner: Fragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (owner) {
            // Puntos Colombia: the header's back button leaves the screen.
            is PuntosColombiaFragment -> if (index == 22) owner.findNavController().navigateUp()
        }
    }
}
