/*
 * Shows the confirmation step of a wallet money transfer, backed by WalletSendViewModel. Observers
 * are registered in onCreateView, and onViewCreated then seeds the amount and number from
 * navigation arguments and posts the cached profile name. A send response with code 0 moves to the
 * result screen with the transaction details. Other responses, and errors that carry a code, open
 * a result dialog, and its button presses come back through onDialogAction to be logged as
 * analytics clicks.
 */
package com.syverio.appcompania.views.wallet.fragment.send

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletSendViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.AlertDialogListener
import unnamed.AnalyticsEvents
import unnamed.BaseFragment
import unnamed.ResultUtils
import unnamed.SendConfirmArgs
import unnamed.WalletSendConfirmBinding

class WalletSendConfirmFragment : BaseFragment(), AlertDialogListener {
    private lateinit var binding: WalletSendConfirmBinding
    private val viewModel: WalletSendViewModel by viewModels()

    /**
     * Assumes the host activity is a WalletActivity; the cast throws otherwise.
     */
    fun goBack() {
        (activity as WalletActivity).onBackPressed()
    }

    /**
     * Passing this fragment as the listener routes the dialog's button presses to onDialogAction.
     */
    fun showResultDialog(title: String? = null, message: String? = null, iconResId: Int? = null) {
        ResultUtils.showResultDialog(
            requireContext(),
            null,
            title,
            message,
            iconResId,
            this
        )
    }

    /**
     * Compares the pressed button text and the dialog title with string resources. Only the
     * inactive-account and account-not-found titles log an event, and both recognised answers are
     * logged the same way, with the answer text as the sub-element. Any other pairing logs
     * nothing.
     */
    override fun onDialogAction(answer: String, dialogTitle: String) {
        if(answer == getString(R.string.analytics_element_cerrar)){
            if(dialogTitle == requireContext().getString(R.string.text_wallet_error_send_not_account_title)){
                analyticsClickAccountInactive(answer)
            } else if (dialogTitle == requireContext().getString(R.string.text_wallet_error_not_account)) {
                analyticsClickAccountNotFound(answer)
            }
        } else if(answer == getString(R.string.analytics_element_send_successful_accept)){
            if(dialogTitle == requireContext().getString(R.string.text_wallet_error_send_not_account_title)){
                analyticsClickAccountInactive(answer)
            } else if (dialogTitle == requireContext().getString(R.string.text_wallet_error_not_account)) {
                analyticsClickAccountNotFound(answer)
            }
        }
    }

    /**
     * Logs the click under the inactive-account popup screen in the send-money flow.
     */
    private fun analyticsClickAccountInactive(elementSubclic: String){
        AnalyticsEvents.logClickEvent(
            requireContext(),
            getString(R.string.analytics_screen_name_account_inactive_popup),
            getString(R.string.analytics_flow_send_money),
            elementSubclic,
            getString(R.string.analytics_firebase_click)
        )
    }

    /**
     * Same as the inactive-account event, but under the account-not-found popup screen.
     */
    private fun analyticsClickAccountNotFound(elementSubclic: String){
        AnalyticsEvents.logClickEvent(
            requireContext(),
            getString(R.string.analytics_screen_name_account_not_found_popup),
            getString(R.string.analytics_flow_send_money),
            elementSubclic,
            getString(R.string.analytics_firebase_click)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet_send_confirm, container, false)

        //Track Analytics screen
        val context = requireContext()
        // The page view names this screen and the send-money screen as its previous screen.
        val screenName = getString(R.string.analytics_screen_name_send_data)
        val previousScreen = getString(R.string.analytics_screen_name_send_money)
        val flow = getString(R.string.analytics_flow_send_money)
        val pageViewBundle = Bundle()
        pageViewBundle.putString("event_name", "pageview")
        pageViewBundle.putString("screen_name", screenName)
        pageViewBundle.putString("previous_screen", previousScreen)
        pageViewBundle.putString("flow", flow)
        pageViewBundle.putString("tuya", "DemoWallet")
        FirebaseAnalytics.getInstance(context).logEvent("pageview", pageViewBundle)

        // This button only returns to the previous screen; it does not trigger a send here.
        binding.btSend.setOnClickListener {
            goBack()
        }

        binding.btnWhatsApp.setOnClickListener {
            viewModel.sendWhatsAppMessage(requireContext())
        }

        viewModel.isLoading.observe(viewLifecycleOwner) {
        }

        // Errors without a code are ignored. Otherwise the error message becomes the dialog title,
        // with no body or icon.
        viewModel.error.observe(viewLifecycleOwner) { errorRes ->
            if (errorRes?.code != null) showResultDialog(title = errorRes.message)
        }

        viewModel.sendResponse.observe(viewLifecycleOwner) { transaction ->
            if (transaction == null) return@observe

            // Code 0 means success. A failing code with an empty message shows nothing at all.
            if (transaction.code == 0) {
                findNavController().navigate(
                    R.id.action_sendConfirmFragment_to_sendResultFragment,
                    bundleOf(
                        "phoneNumber" to transaction.number,
                        "amount" to transaction.amount,
                        "message" to transaction.title,
                        "reference" to transaction.reference,
                        "typeResult" to transaction.typeResultSend
                    )
                )
            } else if (transaction.message.isNotEmpty()) {
                showResultDialog(
                    title = getString(R.string.text_error),
                    message = transaction.message,
                    iconResId = R.drawable.img_popup_error_account
                )
            }
        }

        // An empty name, for example from a cached profile with a blank name, pops this screen off
        // the back stack instead of showing it.
        viewModel.userName.observe(viewLifecycleOwner) { userName ->
            if (userName.isNotEmpty()) {
                binding.nameUserSend.text = userName
            } else {
                findNavController().popBackStack()
            }
        }


        // The view model is bound after the observers so the layout's bindings can read the same
        // instance.
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // The navArgs delegate resolves lazily, so missing or malformed arguments throw on
            // first access. The catch only logs, leaving the inputs as they were, so the fields
            // below may show the text "null".
            val args: SendConfirmArgs by navArgs()

            viewModel.amountInput.value = args.amount
            viewModel.numberInput.value = args.number

        } catch (e: Exception) {
            Log.e("errorArgsSendConfirm", e.toString())
        }


        binding.phoneNumber.text = viewModel.formatPhoneNumber(viewModel.numberInput.value.toString())
        binding.amount.text = viewModel.amountInput.value.toString()

        // postValue delivers the name later on the main thread to the observer registered in
        // onCreateView. Without a cached profile the name is never set from here.
        val profileSendResponse = viewModel.getCachedProfile()
        if (profileSendResponse != null) {
            viewModel.userName.postValue(profileSendResponse.name)
        }
    }
}
