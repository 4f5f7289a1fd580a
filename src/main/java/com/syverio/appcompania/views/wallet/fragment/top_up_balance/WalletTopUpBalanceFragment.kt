/*
 * Presents the wallet top-up choices and routes each tap: one icon opens the cash top-up screen,
 * and the other opens GenericWebViewActivity with a localized title and the optional
 * navigateBackTo argument. onCreateView inflates the binding, dismisses the host WalletActivity's
 * dialog and hides its overlay. It also makes this fragment the click listener for both icons and
 * reads the argument. onClick needs that binding to be set, because it matches the clicked view's
 * id against the binding's views.
 */
package com.syverio.appcompania.views.wallet.fragment.top_up_balance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentWalletTopUpBalanceBinding
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import unnamed.BaseFragment

class WalletTopUpBalanceFragment : BaseFragment(), View.OnClickListener {
    private lateinit var binding: FragmentWalletTopUpBalanceBinding

    /**
     * Holds navigateBackTo, or null when the arguments are missing or unreadable; onClick passes
     * an empty string in place of null.
     */
    private var navArgValue: String? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            binding.ivCloseButton.id ->
                findNavController().navigate(
                    WalletTopUpBalanceFragmentDirections.actionWalletTopUpBalanceFragmentToWalletTopUpBalanceCashFragment()
                )
            binding.ivCloseButton2.id -> {
                val title = getString(R.string.text_wallet_top_up_balance_exito_pay)
                startActivity(
                    GenericWebViewActivity.newInstance(
                        title,
                        navArgValue ?: "",
                        context,
                        "wallet"
                    ).apply {
                        putExtra("goBackFinish", true)
                    }
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWalletTopUpBalanceBinding.inflate(inflater)

        (activity as WalletActivity).dismissDialog()
        (activity as WalletActivity).setOverlayVisible(false)

        binding.ivCloseButton.setOnClickListener(this)
        binding.ivCloseButton2.setOnClickListener(this)

        // Any exception while reading the navigation arguments, such as a fragment opened without
        // them, leaves the value null instead of crashing.
        navArgValue = try {
            val args = navArgs<WalletTopUpBalanceFragmentArgs>().value
            args.navigateBackTo
        } catch (e: Exception) { null }

        return binding.root
    }
}
