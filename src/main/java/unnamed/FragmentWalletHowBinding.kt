/*
 * Wraps the already inflated wallet explanation view as a plain ViewBinding, exposing its one
 * action button; getRoot returns the view passed to bind.
 */
package unnamed

import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of fragment_wallet_how: how the wallet works, and "Entendido". */
class FragmentWalletHowBinding private constructor(private val rootView: View) : ViewBinding {
    val actionButton: Button = rootView.findViewById(R.id.actionButton)

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View) = FragmentWalletHowBinding(view)
    }
}
