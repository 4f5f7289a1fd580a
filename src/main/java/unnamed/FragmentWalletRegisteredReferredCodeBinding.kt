/*
 * Wraps the inflated referral-code screen as a plain ViewBinding: three radio buttons for who
 * referred the client, the code's text field, the submit button and the button to continue without
 * a code. It observes and renders nothing, so anything these views show or do is set by the code
 * holding it.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/**
 * Binding of fragment_wallet_registered_referred_code: who referred the client (adviser,
 * influencer, relative or friend), the code, "Enviar" and "Continuar sin código".
 */
class FragmentWalletRegisteredReferredCodeBinding private constructor(private val rootView: View) : ViewBinding {

    val adviserRadio: RadioButton = rootView.findViewById(R.id.adviserRadio)
    val influencerRadio: RadioButton = rootView.findViewById(R.id.influencerRadio)
    val parentOrFriendRadio: RadioButton = rootView.findViewById(R.id.parentOrFriendRadio)
    val textInputEditTextCell: EditText = rootView.findViewById(R.id.textInputEditTextCell)
    val submitButton: Button = rootView.findViewById(R.id.submitButton)
    val continueButton: Button = rootView.findViewById(R.id.continueButton)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates the layout into parent, attaching it only when attachToParent is true, and
         * wraps the result.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentWalletRegisteredReferredCodeBinding(
                inflater.inflate(R.layout.fragment_wallet_registered_referred_code, parent, attachToParent)
            )
    }
}
