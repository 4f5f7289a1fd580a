package com.syverio.appcompania.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of fragment_wallet_top_up_balance: the two ways to top up (cash at a store, online). */
class FragmentWalletTopUpBalanceBinding private constructor(private val rootView: View) : ViewBinding {
    /** Cash at a store. */
    val ivCloseButton: View = rootView.findViewById(R.id.ivCloseButton)
    /** Online, in the web view. */
    val ivCloseButton2: View = rootView.findViewById(R.id.ivCloseButton2)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) =
            FragmentWalletTopUpBalanceBinding(inflater.inflate(R.layout.fragment_wallet_top_up_balance, null, false))
    }
}
