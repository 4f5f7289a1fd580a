/*
 * Holds the cash top-up layout's close and next-step views, found once when the binding is built.
 */
package com.syverio.appcompania.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of fragment_wallet_top_up_balance_cash: how to top up in cash, close and next step. */
class FragmentWalletTopUpBalanceCashBinding private constructor(private val rootView: View) : ViewBinding {
    val ivCloseButton: View = rootView.findViewById(R.id.ivCloseButton)
    val btnNextStep: View = rootView.findViewById(R.id.btnNextStep)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflated without a parent, so the root's layout_ attributes are not applied; the caller
         * attaches the returned root.
         */
        fun inflate(inflater: LayoutInflater) =
            FragmentWalletTopUpBalanceCashBinding(inflater.inflate(R.layout.fragment_wallet_top_up_balance_cash, null, false))
    }
}
