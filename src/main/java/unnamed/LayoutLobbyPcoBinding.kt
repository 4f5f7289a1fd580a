/*
 * Wraps the panel's root LinearLayout and finds its title, points and detail texts once, at bind
 * time, so the lobby reads them as fields instead of searching the view tree on each update.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of layout_lobby_pco: the Puntos Colombia balance panel. */
class LayoutLobbyPcoBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val textViewPcoTitle: TextView = rootView.findViewById(R.id.textView_pcoTitle)
    val textViewPcoPoints: TextView = rootView.findViewById(R.id.textView_pcoPoints)
    val textViewPcoDetail: TextView = rootView.findViewById(R.id.textView_pcoDetail)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * A root that is not a LinearLayout makes the cast throw.
         */
        fun bind(view: View): LayoutLobbyPcoBinding = LayoutLobbyPcoBinding(view as LinearLayout)
    }
}
