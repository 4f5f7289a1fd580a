/*
 * Shows a static how-it-works page inside WalletActivity. Creating it switches the activity
 * overlay on, and onViewCreated wires the action button and logs a pageview. The button finishes
 * the whole activity.
 */
package com.syverio.appcompania.views.wallet.fragment.how

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.syverio.appcompania.R
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import unnamed.AnalyticsLogger
import unnamed.FragmentWalletHowBinding

class WalletHowFragment : Fragment() {
    lateinit var binding: FragmentWalletHowBinding

    /**
     * This runs before any view exists, so the overlay appears as soon as the fragment is created.
     * The cast throws if the host is not a WalletActivity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as WalletActivity).setOverlayVisible(true)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_wallet_how, container, false)
        // binding is lateinit and set only here, so it must not be read before onCreateView.
        binding = FragmentWalletHowBinding.bind(view)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionButton.setOnClickListener {



            // The ?. call does nothing once the fragment is detached.
            activity?.finish()

        }


        val name = getString(R.string.text_wallet_title_how)
        val flow = getString(R.string.analytics_flow_centro_de_ayuda)
        val previoussceen =
            getString(R.string.analytics_firebase_tuya_loby)
        // The payload has the same shape as the help center event, with this screen's own title,
        // flow and previous-screen resources.
        val bundle = bundleOf(
            "event_name" to "pageview",
            "screen_name" to name
        )
        bundle.putString("previous_screen", previoussceen)
        bundle.putString("flow", flow)
        AnalyticsLogger.logEvent(
            bundle,
            "tuya",
            "DemoWallet",
            requireContext(),
            "pageview",
            bundle
        )
    }


}
