/*
 * Drives the one-time-code step of the wallet flow inside WalletActivity. onCreateView binds the
 * view model, wires the resend and verify buttons, attaches observers to the view model's LiveData
 * and logs a pageview whose previous_screen comes from the "data" preferences written by the
 * onboarding screen. On the first onResume the activity's walletResponseCode picks a flow type,
 * which is posted to the view model and used to request the first code; resend reuses the same
 * flow type. Later resumes only reapply the creation layout and refresh the shown phone number.
 * setPinLineColor and showDifficultyDialog are public entry points for marking the pin red and
 * opening the error dialog.
 */
package com.syverio.appcompania.views.wallet.fragment.otp

import androidx.databinding.DataBindingUtil
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.models.home.WalletQueryResponseCode
import com.syverio.appcompania.models.utilities.DialogWalletModel
import com.syverio.appcompania.viewmodels.wallet.OTPWalletViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.BundleBuilder
import unnamed.DialogResultListener
import unnamed.FragmentOtpBinding
import unnamed.OtpBackPressedHandler
import unnamed.ProfileAddressObserver
import unnamed.ProfileErrorObserver
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver
import unnamed.RequestUrlUtils

class OTPWalletFragment: BaseFragment(),DialogResultListener {

    private val viewModel by viewModels<OTPWalletViewModel>()
    lateinit var binding: FragmentOtpBinding
    /**
     * Empty until the first onResume sets it, and it stays empty if the response code matches none
     * of the three handled cases.
     */
    private var flowType = ""
    /**
     * Guards the one-time setup in onResume, so returning to the screen does not request another
     * code.
     */
    private var firstResume = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DataBindingUtil.inflate<FragmentOtpBinding>(inflater,
            R.layout.fragment_otp, container, false, null)
        (activity as WalletActivity).allowRefresh = true
        binding.viewModel = this.viewModel
        binding.resendButton.setOnClickListener {
            // Clears the typed code before asking for a new one with the flow type chosen in
            // onResume.
            viewModel.otpInput.postValue("")
            viewModel.requestOtp(flowType)
        }
        binding.verifyButton.setOnClickListener {
            viewModel.validateOtp(true)
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressed = OtpBackPressedHandler(this@OTPWalletFragment))
        // Starts with the normal pin line colour; any later focus change on pinView restores that
        // colour.
        setPinLineColor(true)
        binding.pinView.apply {
            setAnimationEnable(false)
        }

        // All four observers use viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again when onCreateView runs again.
        viewModel.otpInput.observe(viewLifecycleOwner, ProfileErrorObserver(this@OTPWalletFragment, 19))

        viewModel.isLoading.observe(viewLifecycleOwner, ProfileUserObserver(this@OTPWalletFragment, 24))

        viewModel.generateOtpResult.observe(viewLifecycleOwner, ProfileStateObserver(this@OTPWalletFragment, 26))

        viewModel.validateOtpResult.observe(viewLifecycleOwner, ProfileAddressObserver(this@OTPWalletFragment, 19))

        binding.pinView.setOnFocusChangeListener { _, _ ->
            setPinLineColor(true)
        }
        val name = getString(R.string.analytics_screen_name_confirmation_code)
        val flows = getString(R.string.analytics_flow_create_wallet)
        // Calling getPreviousScreen also resets the stored value, so only the first pageview after
        // onboarding reports the onboarding origin.
        val previousScreen = getPreviousScreen().toString()

        val data = BundleBuilder.create(
            "event_name", "pageview",
            "screen_name", name
        )
        data.putString("previous_screen", previousScreen)
        data.putString("flow", flows)

        AnalyticsLogger.logEvent(
            data,
            "acmecard",
            "AcmeWallet",
            requireContext(),
            "pageview",
            data
        )
        return binding.root
    }

    /**
     * Reads the origin saved by the onboarding screen, with a fixed default when nothing is
     * stored, and then overwrites it with the lobby screen name. getString returns null only when
     * null was stored, and the lobby name is used in that case.
     */
    private fun getPreviousScreen(): String? {
        val prefs = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        var lobby: String? = prefs.getString("saveOnboardingWallet", "lobby_acme")
        // The next visit reports the lobby as its origin
        requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit()
            .putString("saveOnboardingWallet", getString(R.string.analytics_screen_name_lobby))
            .apply()
        if (lobby == null) {
            lobby = getString(R.string.analytics_screen_name_lobby)
        }
        return lobby
    }

    override fun onResume() {
        super.onResume()
        if(firstResume){
            firstResume= false
            // Each known response code selects the flow type sent to the view model; the creation
            // flow also swaps the title and subtitle for the success view and relabels the verify
            // button.
            when ((this.activity as WalletActivity).walletResponseCode) {
                WalletQueryResponseCode.WITH_WALLET.code -> {
                    this.flowType = "autenticacion_otp"
                }

                WalletQueryResponseCode.FIT_FOR_WALLET.code -> {
                    this.flowType = "creacion"
                    this.binding.titleView.visibility = View.GONE
                    this.binding.subtitleView.visibility = View.GONE
                    this.binding.successView.visibility = View.VISIBLE
                    this.binding.verifyButton.text = getString(R.string.text_button_verify)
                }

                WalletQueryResponseCode.LINK_REQUIRED.code -> {
                    this.flowType = "enlace_billetera"
                }
            }
            // postValue delivers later on the main thread, so requestOtp is given flowType
            // directly rather than reading it back from the view model.
            viewModel.transactionType.postValue(flowType)
            viewModel.requestOtp(flowType)
            (activity as WalletActivity).setOverlayVisible(false)
        }
        // Reapplied on every resume because a recreated view comes back with its default layout,
        // while the first-resume block runs only once per fragment instance.
        if (flowType == "creacion") {
            this.binding.titleView.visibility = View.GONE
            this.binding.subtitleView.visibility = View.GONE
            this.binding.successView.visibility = View.VISIBLE
            this.binding.verifyButton.text = getString(R.string.text_button_verify)
        }

        // The number is read from the view model on every resume and formatted before it is
        // inserted into the text resource.
        binding.numberText.text = getString(R.string.text_number_otp, formatNumber(viewModel.getNumberCellPhoneUseCase()))

    }

    private fun formatNumber(number: String): String {
        // Only numbers of exactly ten characters are grouped 3-3-2-2; for example "3001234567"
        // becomes "300 123 45 67". Any other length, empty included, is returned unchanged.
        return if (number.length == 10) {
            val part1 = number.substring(0, 3)
            val part2 = number.substring(3, 6)
            val part3 = number.substring(6, 8)
            val part4 = number.substring(8, 10)
            "$part1 $part2 $part3 $part4"
        } else {
            number
        }
    }

    /**
     * true restores the themed selector colour, and false paints the line red.
     */
    fun setPinLineColor(state: Boolean){
        if(state){
            binding.pinView.setLineColor(ResourcesCompat.getColor(
                resources,
                R.color.pin_color_line_selector,
                getContext()?.theme
            ))
        }else{
            binding.pinView.setLineColor(Color.RED)
        }
    }

    /**
     * Ignores every dialog answer and title.
     */
    override fun onDialogResult(answer: String, dialogTitle: String) {

    }

    fun showDifficultyDialog(){
        // The !! throws if the error drawable cannot be loaded.
        val error = DialogWalletModel(
            title = requireContext().getString(R.string.text_wallet_dialog_title_difficulty_internal),
            subTitle = requireContext().getString(R.string.text_wallet_dialog_sub_title_difficulty_internal),
            confirmationText = requireContext().getString(R.string.general_accept),
            icon = requireContext().getDrawable(R.drawable.general_error)!!
        )

        // The dialog is shown first and then registered with WalletActivity's list of open alerts.
        val alertDialog: AlertDialog = RequestUrlUtils.createWalletDialog(requireContext(), error, null, this)
        alertDialog.show()
        (activity as WalletActivity).addOpenAlert(alertDialog)
    }

}
