/*
 * A bottom sheet that fills its title and body from the view model's presale value. Its accept
 * button navigates to the pre-sale scanner and then closes the sheet. The view model is scoped to
 * this sheet and built with the app factory. Observing with viewLifecycleOwner ties the text
 * updates to the sheet's view.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.preventa.LegalInformationViewModel

/** The presale legal notice, as LegalInformationViewModel loads it; its accept button opens the pre-sale's scanner. */
class PreSaleLegalBottomSheet : BottomSheetDialogFragment() {

    /**
     * Built lazily on first use, so requireActivity is only reached once the sheet is attached.
     */
    val viewModel: LegalInformationViewModel by viewModels { AppViewModelFactory(requireActivity().application) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_pre_sale_legal, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null presale or legal part leaves both texts empty.
        viewModel.presale.observe(viewLifecycleOwner) { presale ->
            view.findViewById<TextView>(R.id.textView_preSaleLegalTitle).text = presale?.legal?.title
            view.findViewById<TextView>(R.id.textView_preSaleLegalBody).text = presale?.legal?.body
        }
        // Accepting enters the pre-sale: its scanner opens over the lobby.
        view.findViewById<View>(R.id.button_preSaleAccept).setOnClickListener {
            // The action starts at the home destination, so navigate throws unless the
            // controller's current destination holds it.
            findNavController().navigate(R.id.action_navigation_home_to_preventaScannerFragment)
            dismiss()
        }
    }
}
