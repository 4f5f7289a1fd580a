package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.syverio.appcompania.R

/** The content of the wallet's "how it works" sheet: what the wallet is for; accepting closes the sheet. */
class WalletHowBottomFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallet_how_bottom, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.howClose).setOnClickListener { (parentFragment as? DialogFragment)?.dismiss() }
    }
}
