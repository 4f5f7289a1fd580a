/*
 * Collects the details needed to create a wallet: a birth date picked from three dropdowns, a
 * document type, a city, an optional referral code and two required checkboxes. Each dropdown pick
 * is written straight into the shared PersonalInfoViewModel, and every change re-runs
 * updateSubmitButtonState. Values chosen on other screens come back through fragment results or
 * view-model fields, and onResume shows them again. Submitting calls createWallet, and the
 * observed result either opens the main wallet screen or shows an error dialog. The on-screen back
 * button and system back both end up in navigateBackFragment, which finishes the whole wallet
 * activity.
 */
package com.syverio.appcompania.views.wallet.fragment.personal_info

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.activity.addCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.models.utilities.DialogWalletModel
import com.syverio.appcompania.models.wallet.WalletReferredCode
import com.syverio.appcompania.viewmodels.wallet.PersonalInfoViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import java.util.Calendar
import java.util.GregorianCalendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AnalyticsEvents
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.BundleBuilder
import unnamed.DialogActionListener
import unnamed.PersonalInfoBinding
import unnamed.PhoneCallListener
import unnamed.ReglamentoClickListener
import unnamed.RequestUrlUtils

class PersonalInfoFragment : BaseFragment(), PhoneCallListener, DialogActionListener,
    ReglamentoClickListener {

    /**
     * viewModels() scopes the view model to this fragment, so day, month, year, documentType and
     * referredCode outlive view recreation; onResume and the button check read them from here
     * rather than from the widgets.
     */
    private val viewModel: PersonalInfoViewModel by viewModels()

    private lateinit var binding: PersonalInfoBinding
    private var isFirstLoad = false
    private var isReferralHandled = false
    /**
     * Copies of the last picked year and month kept alongside the view model; updateDayOptions
     * reads the view model's fields, not these.
     */
    private var year = ""
    private var month = ""
    /**
     * Assigned only in updateDayOptions, so this adapter exists only once both a month and a year
     * have been picked.
     */
    private lateinit var adapterExposedDropdownExpeditionDateDay: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownExpeditionDateMonth: ArrayAdapter<String>
    private lateinit var adapterExposedDropdownExpeditionDateYear: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Labels "01" to "12" in calendar order, so the month listener can turn a list position
        // into a month number with position + 1.
        val months = Array(12) {
            val monthNumber = it + 1
            if (monthNumber < 10) "0$monthNumber" else "$monthNumber"
        }

        adapterExposedDropdownExpeditionDateMonth = ArrayAdapter<String>(
            requireContext(),
            R.layout.dropdown_menu_popup_item,
            months
        )

        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        // The list has 150 entries, newest first: if the current year is Y, it runs Y, Y-1, down
        // to Y-149. Because of this order, the year listener reads the item text instead of
        // deriving the year from the position.
        val years = Array(150) { (currentYear - it).toString() }

        adapterExposedDropdownExpeditionDateYear = ArrayAdapter<String>(
            requireContext(),
            R.layout.dropdown_menu_popup_item,
            years
        )

        // Eventos
        setFragmentResultListener("referred") { _, bundle ->
            isReferralHandled = false
            // The code the referral screen sends back (none when the client went on without one).
            (bundle.getSerializable("referredCode") as? WalletReferredCode)?.let { viewModel.referredCode = it }
        }

        // A result without a "city" string clears the view model's city to "" rather than leaving
        // the old value.
        setFragmentResultListener("city") { _, bundle ->
            viewModel.city = bundle.getString("city") ?: ""
        }

        // Runs once for each fragment instance, off the main thread. It belongs to the view
        // model's scope, so it is cancelled only when the view model is cleared, not when the view
        // is destroyed.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            viewModel.requestAddress()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_personal_information, container, false
        )

        // Gives the layout's binding expressions access to the same view model instance that the
        // listeners below write into.
        binding.viewModel = viewModel

        (activity as WalletActivity).setOverlayVisible(false)

        // Listeners de los campos
        binding.tcPersonalInfoWallet.setOnCheckedChangeListener { _, _ ->
            updateSubmitButtonState()
        }

        binding.tcPhotographyWallet.setOnCheckedChangeListener { _, _ ->
            updateSubmitButtonState()
        }

        // Nothing here reads a return value; the outcome arrives through the createdWalletResult
        // observer further down.
        binding.lblSubmitPersonalInfoWallet.setOnClickListener {
            viewModel.createWallet()
        }

        // Goes through the dispatcher instead of finishing directly, so it reaches the callback
        // added below and takes the same exit as system back.
        binding.fmlBackPersonalInfoWallet.setOnClickListener {
            activity?.onBackPressedDispatcher?.onBackPressed()
        }

        binding.lblReglamentoConditions.setOnClickListener {
            // termsWallet is filled by requestTermsWallet, launched at the end of this method.
            // openWebView turns a null url into an empty string.
            val url = viewModel.termsWallet.urlDeposit
            openWebView(url, getString(R.string.text_reglamento_auth))
        }

        binding.lblReferredCodeWallet.setOnClickListener {
            // The dialog's answer comes back through the "referred" result listener registered in
            // onCreate.
            findNavController().navigate(R.id.action_personalInfoFragment_to_referredCodeDialog)
        }

        // The city field opens the wallet's cities list, which sends the city back ("city").
        binding.lytCityWallet.setOnClickListener {
            findNavController().navigate(R.id.action_personalInfoFragment_to_walletListCitiesFragment)
        }

        // Bound to the view lifecycle, so the callback is removed when the view is destroyed.
        // While it is active, back finishes the wallet activity instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            navigateBackFragment()
        }

        // Desactiva la escritura en los selectores de fecha
        binding.cmbDateBirthDayWallet.inputType = InputType.TYPE_NULL
        binding.cmbDateBirthMonthWallet.inputType = InputType.TYPE_NULL
        binding.cmbDateBirthYearWallet.inputType = InputType.TYPE_NULL

        // The day list starts at 1 and is in order, so position 4 becomes day 5 and is stored
        // zero-padded as "05".
        binding.cmbDateBirthDayWallet.setOnItemClickListener { _, _, position, _ ->
            val day = position + 1
            viewModel.day = if (day < 10) "0$day" else "$day"
            updateSubmitButtonState()
        }

        // Both the year and month listeners call updateDayOptions, which does nothing until both
        // are set, so the day list is built only after the second of them is picked.
        binding.cmbDateBirthYearWallet.setOnItemClickListener { _, _, position, _ ->
            val selectedYear = binding.cmbDateBirthYearWallet.adapter.getItem(position).toString()
            viewModel.year = selectedYear
            year = selectedYear
            updateDayOptions()
            updateSubmitButtonState()
        }
        binding.cmbDateBirthMonthWallet.setOnItemClickListener { _, _, position, _ ->
            val month = position + 1
            viewModel.month = "$month"
            this.month = "$month"
            updateDayOptions()
            updateSubmitButtonState()

        }

        // The picker writes its choice to viewModel.documentType, which onResume shows and checks.
        binding.lytTypeDocumentWalletPersonalInfo.setOnClickListener {
            trackDefaultSelect("Tipo de documento")
            findNavController().navigate(R.id.action_personalInfoFragment_to_typeDocumentPickerDialog)
        }

        // On an error, showCreateWalletError(true) uses the retry text and sets no accept action.
        // A null result, or one with neither flag set, changes nothing.
        viewModel.createdWalletResult.observe(viewLifecycleOwner) { result ->
            if (result?.isSuccess == true) {
                findNavController().navigate(R.id.action_personalInfoFragment_to_mainWalletFragment)
            } else if (result?.hasError == true) {
                showCreateWalletError(true)
            }
        }
        viewModel.isLoading.observe(viewLifecycleOwner) { loading ->
            viewModel.setLoading(loading)
        }

        val screenContext = requireContext()
        val screenName = getString(R.string.analytics_screen_name_personal_information)
        val flow = getString(R.string.analytics_flow_create_wallet)
        val previousScreen = getString(R.string.analytics_screen_name_confirmation_code)
        // Page-view event naming this screen, the create-wallet flow and the confirmation-code
        // screen as the previous one.
        val pageViewBundle = BundleBuilder.create("event_name", "pageview", "screen_name", screenName)
        pageViewBundle.putString("previous_screen", previousScreen)
        pageViewBundle.putString("flow", flow)
        AnalyticsLogger.logEvent(pageViewBundle, "tuya", "AcmeWallet", screenContext, "pageview", pageViewBundle)

        // viewModelScope runs on the main dispatcher by default, and this launch repeats every
        // time the view is recreated.
        viewModel.viewModelScope.launch {
            viewModel.requestTermsWallet()
        }


        return binding.root
    }

    override fun onResume() {
        super.onResume()

        // Adapters and TYPE_NULL are set again on each resume. The day dropdown is not set here;
        // it gets its adapter only from updateDayOptions.
        binding.cmbDateBirthYearWallet.setAdapter(adapterExposedDropdownExpeditionDateYear)
        binding.cmbDateBirthMonthWallet.setAdapter(adapterExposedDropdownExpeditionDateMonth)

        binding.cmbDateBirthYearWallet.inputType = InputType.TYPE_NULL
        binding.cmbDateBirthMonthWallet.inputType = InputType.TYPE_NULL
        binding.cmbDateBirthDayWallet.inputType = InputType.TYPE_NULL

        // The referral row is made visible only when a code with non-null text exists; nothing
        // here hides it again.
        viewModel.referredCode?.code?.let {
            binding.txtReferredCodeWallet.text = it
            binding.lytReferredCodeWallet.visibility = View.VISIBLE
        }

        // The button state is re-checked because documentType is set by the picker dialog, not by
        // a listener on this screen.
        if (viewModel.documentType.isNotEmpty()) {
            binding.cmbTypeDocumentWalletPersonalInfo.text = viewModel.documentType
            updateSubmitButtonState()
        }
    }

    /**
     * Same action as tapping the rules label in onCreateView.
     */
    override fun onReglamentoClick() {
        val url = viewModel.termsWallet.urlDeposit
        openWebView(url, getString(R.string.text_reglamento_auth))
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; nameCity is not used.
     */
    override fun dialPhone(phone: String, nameCity: String) {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel: $phone")))
    }


    /**
     * Only logs analytics. Close and retry answers are logged under the confirm-info popup or the
     * validate-document popup, chosen by matching the dialog title. Any other answer or title logs
     * nothing.
     */
    override fun onDialogAction(answer: String, dialogTitle: String) {
        if (answer == getString(R.string.analytics_element_cerrar)) {
            if (dialogTitle == requireContext().getString(R.string.title_error_create_wallet_dialog_confirm_info)) trackConfirmPopupClick(
                answer
            )
            else if (dialogTitle == requireContext().getString(R.string.title_error_create_wallet_dialog_verify_info)) trackValidateDocumentPopupClick(
                answer
            )
        } else if (answer == getString(R.string.analytics_element_retry)) {
            if (dialogTitle == requireContext().getString(R.string.title_error_create_wallet_dialog_confirm_info)) trackConfirmPopupClick(
                answer
            )
            else if (dialogTitle == requireContext().getString(R.string.title_error_create_wallet_dialog_verify_info)) trackValidateDocumentPopupClick(
                answer
            )
        }
    }

    // Método para actualizar los días basados en el mes y año seleccionados
    private fun updateDayOptions() {
        if (viewModel.month.isNotEmpty() && viewModel.year.isNotEmpty()) {
            // Checks and parses the view model's month and year. The month is stored unpadded
            // ("2"), so subtracting one gives the zero-based Calendar month: year 2024, month "2"
            // builds 1 Feb 2024, which has 29 days.
            val maxDays = GregorianCalendar(viewModel.year.toInt(), viewModel.month.toInt() - 1, 1).getActualMaximum(
                GregorianCalendar.DAY_OF_MONTH
            )

            // Reinicia el día si no existe en el mes seleccionado
            val selectedDay = viewModel.day
            // Example: day "31" is stored and the month changes to "4" (30 days), so 31 > 30 and
            // the day falls back to "01".
            if (selectedDay.isNotEmpty() && selectedDay.toInt() > maxDays) {
                viewModel.day = "01"
            }

            // A 29-day month gives the labels "01" to "29".
            val days = Array(maxDays) {
                val dayNumber = it + 1
                if (dayNumber < 10) "0$dayNumber" else "$dayNumber"
            }

            // Configurar adaptador
            adapterExposedDropdownExpeditionDateDay = ArrayAdapter<String>(
                requireContext(),
                R.layout.dropdown_menu_popup_item,
                days
            )

            // The text is cleared, then set with filtering off, so the new value does not open or
            // filter the popup. The new adapter is set after the text, so its full list shows on
            // the next open.
            binding.cmbDateBirthDayWallet.dismissDropDown()
            binding.cmbDateBirthDayWallet.setText(null)
            binding.cmbDateBirthDayWallet.setText(viewModel.day, false)
            binding.cmbDateBirthDayWallet.setAdapter(adapterExposedDropdownExpeditionDateDay)
            binding.cmbDateBirthDayWallet.isEnabled = true
        }
    }

    /**
     * Used when the document-type field is tapped.
     */
    private fun trackDefaultSelect(element: String) {
        AnalyticsEvents.trackSelect(
            requireContext(),
            getString(R.string.analytics_screen_name_personal_information),
            getString(R.string.analytics_flow_create_wallet),
            getString(R.string.analytics_firebase_select),
            element
        )
    }

    /**
     * Same event as trackDefaultSelect, but public so code outside this fragment can call it.
     */
    fun trackElementSelect(element: String) {
        AnalyticsEvents.trackSelect(
            requireContext(),
            getString(R.string.analytics_screen_name_personal_information),
            getString(R.string.analytics_flow_create_wallet),
            getString(R.string.analytics_firebase_select),
            element
        )
    }

    /**
     * Screen name is the confirm-information popup, and the button text is passed through as the
     * action.
     */
    private fun trackConfirmPopupClick(action: String) {
        AnalyticsEvents.trackClick(
            requireContext(),
            getString(R.string.analytics_screen_name_confirm_information_popup),
            getString(R.string.analytics_flow_create_wallet),
            action,
            getString(R.string.analytics_firebase_click)
        )
    }

    private fun trackValidateDocumentPopupClick(action: String) {
        AnalyticsEvents.trackClick(
            requireContext(),
            getString(R.string.analytics_screen_name_error_validate_document_popup),
            getString(R.string.analytics_flow_create_wallet),
            action,
            getString(R.string.analytics_firebase_click)
        )
    }

    /**
     * The "goBackFinish" extra is set on every web intent this fragment opens.
     */
    private fun openWebView(url: String?, title: String) {
        val webIntent = GenericWebViewActivity.newIntent(
            title,
            url ?: "",
            context,
            "wallet"
        )
        webIntent.putExtra("goBackFinish", true)
        startActivity(webIntent)
    }

    private fun showWalletDialog(
        title: String,
        message: String,
        icon: Drawable,
        textButton: String,
        onAccept: (() -> Unit)? = null,
    ) {
        // DialogWalletModel takes the button text before the icon, which is a different order from
        // this method's parameters.
        val dialogList = DialogWalletModel(title, message, textButton, icon)
        RequestUrlUtils.createWalletDialog(
            requireContext(),
            dialogList,
            onAccept,
            this
        ).also {
            // Registers the dialog with the hosting WalletActivity after it is shown; the cast
            // fails if the fragment is hosted by another activity.
            it.show()
            (activity as WalletActivity).registerDialog(it)
        }
    }

    /**
     * With true, the dialog shows the generic message and retry text and has no accept action.
     * With false, it shows the no-wallet message and accept text, and accepting finishes the
     * wallet activity. The result observer passes true.
     */
    private fun showCreateWalletError(isCreateWallet: Boolean) {
        val title = requireContext().getString(R.string.title_error_create_wallet_dialog)
        val message = requireContext().getString(R.string.text_info_error_create_wallet_dialog)
        val btnTitle = requireContext().getString(R.string.my_shopping_empty_cart_try_again)
        // The !! throws if the drawable cannot be loaded.
        val icon = requireContext().getDrawable(R.drawable.general_error)!!
        val onAccept =
            if (isCreateWallet) {
                null
            } else {
                this::navigateBackFragment
            }
        showWalletDialog(
            title,
            if (isCreateWallet) message
            else requireContext().getString(R.string.text_info_error_no_create_wallet_dialog),
            icon,
            if (isCreateWallet) btnTitle else requireContext().getString(R.string.text_wallet_top_up_balance_cash_btn_accept),
            onAccept = onAccept
        )
    }

    // Cierra el flujo de la billetera
    private fun navigateBackFragment() {
        // prepareFinish is called before finish so WalletActivity can run its own steps while the
        // activity is still alive.
        val walletActivity = activity as WalletActivity
        walletActivity.prepareFinish()
        walletActivity.finish()
    }


    /**
     * Uses the same dialog path with a plain accept button and no accept action.
     */
    private fun showDifficultyDialog() {
        val title = requireContext().getString(R.string.text_wallet_dialog_title_difficulty_internal)
        val message = requireContext().getString(R.string.text_wallet_dialog_sub_title_difficulty_internal)
        val btnTitle = requireContext().getString(R.string.general_accept)
        val icon = requireContext().getDrawable(R.drawable.general_error)!!
        showWalletDialog(title, message, icon, btnTitle)
    }

    /**
     * Requires both checkboxes to be ticked and day, month, year and document type to be
     * non-empty. City and referral code do not affect the button.
     */
    private fun updateSubmitButtonState() {
        binding.lblSubmitPersonalInfoWallet.isEnabled = (
                binding.tcPersonalInfoWallet.isChecked &&
                        binding.tcPhotographyWallet.isChecked &&
                        viewModel.day.isNotEmpty() &&
                        viewModel.year.isNotEmpty() &&
                        viewModel.month.isNotEmpty() &&
                        viewModel.documentType.isNotEmpty())
    }

}
