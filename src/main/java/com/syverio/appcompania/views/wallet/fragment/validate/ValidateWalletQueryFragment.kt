/*
 * Shows the wallet validation query layout through data binding and hands this fragment to the
 * layout as its fragment variable. On the first resume only, it hides the host WalletActivity's
 * overlay and shows its dialog.
 */
package com.syverio.appcompania.views.wallet.fragment.validate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentWalletValidationQueryBinding
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import unnamed.BaseBindingFragment

class ValidateWalletQueryFragment : BaseBindingFragment() {

    lateinit var binding: FragmentWalletValidationQueryBinding

    /**
     * Set to false after the first onResume, so later resumes, such as returning from another
     * screen, do not show the dialog again.
     */
    private var firstResume = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet_validation_query, container, false)
        binding.fragment = this

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        if (firstResume) {
            (activity as WalletActivity).setOverlayVisible(false)
            (activity as WalletActivity).showDialog()
            firstResume = false
        }
    }
}
