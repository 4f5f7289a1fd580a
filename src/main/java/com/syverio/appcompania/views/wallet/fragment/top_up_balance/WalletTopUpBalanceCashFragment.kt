/*
 * Shows the cash top-up screen inside WalletActivity. The close icon pops the navigation back
 * stack, and the next-step button navigates to the digitPinExitoCashFragment destination.
 */
package com.syverio.appcompania.views.wallet.fragment.top_up_balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentWalletTopUpBalanceCashBinding
import com.syverio.appcompania.views.wallet.activity.WalletActivity

class WalletTopUpBalanceCashFragment : Fragment() {
    private lateinit var binding: FragmentWalletTopUpBalanceCashBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentWalletTopUpBalanceCashBinding.inflate(inflater)
        binding.ivCloseButton.setOnClickListener { findNavController().popBackStack() }
        binding.btnNextStep.setOnClickListener { findNavController().navigate(R.id.digitPinExitoCashFragment) }
        return binding.root
    }

    /**
     * Runs on every resume, including when the user comes back from the next step, and turns the
     * host's loading indicator on each time. The cast throws ClassCastException if the host is not
     * a WalletActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setLoadingVisible(true)
    }
}
