/*
 * Finds the services list and the action card once, when bind wraps the root LinearLayout. Because
 * both fields are non-null, an id missing from the layout fails at bind time.
 */
package unnamed

import android.view.View
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of layout_lobby_services: the wallet and store services panels of the lobby. */
class LayoutLobbyServicesBinding private constructor(private val rootView: LinearLayout) : ViewBinding {

    val recyclerViewServices: RecyclerView = rootView.findViewById(R.id.recyclerView_services)
    val cardAction: CardView = rootView.findViewById(R.id.card_action)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * bind inflates nothing and only casts, so the caller must pass an already inflated
         * layout.
         */
        fun bind(view: View): LayoutLobbyServicesBinding = LayoutLobbyServicesBinding(view as LinearLayout)
    }
}
