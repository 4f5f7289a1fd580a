/*
 * Runs the send-money screen: it inflates a data-binding layout, observes WalletSendViewModel
 * LiveData for loading, errors, the balance query, the confirmed amount and the number and amount
 * inputs, and wires listeners that write user actions back into that view model. Navigation
 * arguments give a model, read in onViewCreated, whose numeric code length gates the send button
 * and whose three button values label the quick-amount buttons. The balance stays masked until the
 * toggle is checked, and an error state hides the balance and keeps focus off the amount field.
 * suppressFocusCheck is shared by the toggle, refresh and focus listeners so that one focus check
 * can be skipped.
 */
package com.syverio.appcompania.views.wallet.fragment.send

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentWalletSendBinding
import com.syverio.appcompania.models.wallet.WalletTextButtonSendMoneyModel
import com.syverio.appcompania.viewmodels.wallet.WalletSendViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import unnamed.AnalyticsEvents
import unnamed.AnalyticsLogger
import unnamed.BaseFragment

class WalletSendFragment : BaseFragment() {

    private lateinit var binding: FragmentWalletSendBinding
    /**
     * Stays null when the arguments are missing or fail to parse, so every use goes through a safe
     * call.
     */
    private var _model: WalletTextButtonSendMoneyModel? = null
    private val model get() = _model

    /**
     * Shown as the hidden balance, and compared with viewModel.balance when the toggle is checked,
     * to skip a reload.
     */
    private var maskedValue = "***"

    /**
     * Passed to requestPermissions on the activity, so the permission result goes to the
     * activity's callback.
     */
    private val requestCode = 1002

    private val currencySymbol = "$"
    private var hasPendingSend = false
    /**
     * Set by the toggle so that the next focus change on amountInput is ignored once, then reset.
     */
    private var suppressFocusCheck = false

    private val viewModel: WalletSendViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; binding.root is returned at the end.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet_send, container, false)

        (activity as WalletActivity).setOverlayVisible(false)

        viewModel.isLoading.observe(viewLifecycleOwner) {
            updateUiState(it) // Maneja el estado de carga
        }

        // True disables the send button and shows its spinner; false only hides the spinner and
        // leaves the enabled state to the input observers.
        viewModel.isQueryLoading.observe(viewLifecycleOwner) {
            if (it) {
                binding.withdrawButton.isEnabled = false
                binding.withdrawButton.showLoading()
            } else {
                binding.withdrawButton.hideLoading()
            }
        }

        viewModel.errors.observe(viewLifecycleOwner) { error ->
            error?.let { showError(it) } // Muestra mensajes de error si ocurren
        }

        // Maneja el resultado del query de la billetera
        viewModel.walletQueryResult.observe(viewLifecycleOwner) { result ->
            result?.let {
                // Mostrar respuesta de éxito
                showContent()
                // The available balance goes double, then string, then formatAmount, and
                // setBalanceText adds the "$ " prefix.
                setBalanceText(viewModel.formatAmount(it.data.orFromSelectionSet.balance.availableBalance.doubleValue.toString()))

                binding.loadingIndicator.visibility = View.GONE
            } ?: run {
                // A null result hides the loader and shows the not-found text in the balance
                // section.
                binding.loadingIndicator.visibility = View.GONE

                // Mostrar mensaje de respuesta nula
                showError(getString(R.string.text_wallet_not_found))
            }
        }

        // The checked amount (validateInputs) opens the summary with the number and amount.
        viewModel.amountConfirmation.observe(viewLifecycleOwner) { amount ->
            if (amount.isNullOrEmpty()) return@observe
            // Reset to null before navigating, so the re-delivery this set causes, or a later one,
            // stops at the empty guard instead of navigating again.
            viewModel.amountConfirmation.value = null
            // The confirm screen gets the formatted amount and the number, or an empty string when
            // the number is null.
            androidx.navigation.fragment.NavHostFragment.findNavController(this).navigate(R.id.action_walletSendFragment_to_sendConfirmFragment,
                unnamed.SendConfirmArgs(viewModel.formatAmount(amount), viewModel.numberInput.value.orEmpty()).toBundle())
        }

        // The amount value itself is not checked here: the button is enabled only when the number
        // length equals the code length and is exactly 10, so code "1234567890" with number
        // "3001234567" gives true. The number observer below uses another rule, and whichever
        // fires last sets the button.
        viewModel.amountInput.observe(viewLifecycleOwner) {
            binding.withdrawButton.isEnabled =
                model?.buttonNumericCode?.length == viewModel.numberInput.value?.length  && viewModel.numberInput.value!!.length == 10
        }
        viewModel.numberInput.observe(viewLifecycleOwner) {
            // Each number change re-checks the button and then the same-as-profile error.
            onCodeTextChanged(model?.buttonNumericCode.toString(), viewModel.numberInput.value.toString()) // Cambia el estado del botón según el código ingresado
            validateCellNumber(false)
        }

        // Configurar campo de monto con moneda
        binding.amountInput.setCurrency(currencySymbol)
        binding.amountInput.setDelimiter(false)
        binding.amountInput.setSpacing(false)
        binding.amountInput.setDecimals(false)
        binding.amountInput.setSeparator(".")
        // Assigning filters replaces any the field already had; the 10-character cap applies to
        // its text.
        binding.amountInput.filters = mutableListOf(
            InputFilter.LengthFilter(10) // Máximo 10 caracteres
        ).toTypedArray()

        // Listeners para botones y campos
        binding.withdrawButton.setOnClickListener {
            // The check runs in the view model, and a passing amount comes back through
            // amountConfirmation.
            viewModel.validateInputs(
                model?.buttonNumericCode ?: "",
            )
        }


        binding.numberLayout.setOnClickListener {
            // Acts only when the cached profile has a non-empty phone number; then the contact
            // permission is requested through the activity.
            if (!viewModel.getCachedProfile()?.phoneNumber.isNullOrEmpty()) {
                viewModel.getUserCellNumber()
                // The contacts are asked for (requestCode); once allowed, WalletActivity opens the picker (54321).
                androidx.core.app.ActivityCompat.requestPermissions(requireActivity(), arrayOf(android.Manifest.permission.READ_CONTACTS), requestCode)
            }
        }

        // Clears both the number and the amount, and turns loading off.
        binding.refreshButton.setOnClickListener {
            viewModel.setLoading(false)
            viewModel.numberInput.value = ""
            viewModel.amountInput.value = ""
        }

        binding.quickAmountOne.setOnClickListener {
            // The button's shown text is formatted, and that same text is logged and written as
            // the amount.
            logClickEvent(binding.quickAmountOne.text.toString())
            setAmount(binding.quickAmountOne.text.toString())
        }

        binding.quickAmountTwo.setOnClickListener {
            logClickEvent(binding.quickAmountTwo.text.toString())
            setAmount(binding.quickAmountTwo.text.toString())
        }

        binding.quickAmountThree.setOnClickListener {
            logClickEvent(binding.quickAmountThree.text.toString())
            setAmount(binding.quickAmountThree.text.toString())
        }

        binding.clearButton.setOnClickListener {
            // Clears only the number; the amount is kept.
            viewModel.setLoading(false)
            viewModel.numberInput.value = ""
        }

        binding.balanceSection.balanceRetry.setOnClickListener {
            viewModel.loadBalance()
        }

        binding.balanceSection.balanceToggle.setOnCheckedChangeListener { _, isChecked ->
            suppressFocusCheck = true
            // Showing the balance: both inputs are cleared and the amount loses focus before the
            // balance loads.
            if (isChecked) {
                viewModel.setLoading(false)
                viewModel.numberInput.value = ""
                viewModel.amountInput.value = ""
                binding.amountInput.clearFocus()
                // Mostrar toggle de saldo
                binding.balanceSection.balanceContent .visibility = View.VISIBLE
                binding.balanceSection.balanceToggle.contentDescription = getString(R.string.text_hide_balance_accessibility)
                // When the view model's balance already equals the mask, no load is started.
                if (viewModel.balance.value == maskedValue) return@setOnCheckedChangeListener
                viewModel.loadBalance()
            } else {
                // Ocultar toggle de saldo
                setBalanceText(maskedValue)
                // Hiding the balance: it shows "$ ***", any error is hidden and the amount field
                // goes back to its default style.
                binding.balanceSection.balanceContent .visibility = View.VISIBLE
                binding.balanceSection.balanceError .visibility = View.GONE
                binding.amountInput.clearFocus()
                binding.amountInput.setDefaultStyle()
                binding.balanceSection.balanceToggle.contentDescription = getString(R.string.text_show_balance_accessibility)
            }
        }

        binding.balanceSection.balanceRefresh.setOnClickListener {
            // Limpia el estado de error y fuerza un refresco
            binding.balanceSection.balanceError.visibility = View.GONE
            binding.amountInput.clearFocus()
            // Reset so that the next focus change on the amount field is checked again after the
            // refresh.
            suppressFocusCheck = false
            viewModel.loadBalance()
        }
        binding.amountInput.setOnFocusChangeListener { _, hasFocus ->
            if (suppressFocusCheck) {
                suppressFocusCheck = false
                return@setOnFocusChangeListener
            }
            // Gaining focus while the balance error is shown drops focus at once and restores the
            // default style.
            if (hasFocus && binding.balanceSection.balanceError.visibility == View.VISIBLE) {
                binding.amountInput.clearFocus()
                binding.amountInput.setDefaultStyle()
            }
        }

        // Runs each time the view is created: flag reset, error hidden, and the mask shown unless
        // the toggle is checked.
        suppressFocusCheck = false
        binding.balanceSection.balanceError.visibility = View.GONE
        if (!binding.balanceSection.balanceToggle.isChecked) {
            setBalanceText("***")
        }

        // Enlazar ViewModel e Lifecycle
        binding.viewModel = viewModel
        // Needed for the layout's LiveData bindings to update.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // Missing or unreadable arguments leave _model null, and the quick-amount buttons keep
            // their layout text.
            val args = WalletSendFragmentArgs.fromBundle(requireArguments())
            _model = args.model
        } catch (e: Exception) {
            _model = null
        }

        AnalyticsLogger.logScreenView(
            context = requireContext(),
            screenName = getString(R.string.analytics_screen_name_send_money),
            flow = getString(R.string.analytics_flow_send_money),
            previousScreen = getString(R.string.analytics_screen_name_wallet)
        )

        model?.let { m ->
            if (m.buttonOne.isNotEmpty() && m.buttonOne != "0" && m.buttonOne != "null") {
                binding.quickAmountOne.text = viewModel.formatAmount(m.buttonOne) // Formatea el texto del botón con el monto correspondiente
            }
            if (m.buttonTwo.isNotEmpty() && m.buttonTwo != "0" && m.buttonTwo != "null") {
                binding.quickAmountTwo.text = viewModel.formatAmount(m.buttonTwo) // Formatea el texto del botón con el monto correspondiente
            }
            if (m.buttonThree.isNotEmpty() && m.buttonThree != "0" && m.buttonThree != "null") {
                binding.quickAmountThree.text = viewModel.formatAmount(m.buttonThree) // Formatea el texto del botón con el monto correspondiente
            }
        }
    }

    private fun setAmount(amount: String) {
        viewModel.amountInput.value = amount
    }

    private fun setBalanceText(value: String) {
        // Adds "$ " before the value, so "***" shows as "$ ***".
        binding.balanceSection.balanceText.text = "\$ $value"
    }

    /**
     * Success state: content shown, loading and error hidden.
     */
    fun showContent() {
        binding.balanceSection.balanceContent.visibility = View.VISIBLE
        binding.balanceSection.balanceLoading.visibility = View.GONE
        binding.balanceSection.balanceError.visibility = View.GONE
    }

    /** Muestra mensajes de error al usuario */
    private fun showError(message: String) {

        // Error state: content and loading hidden, message shown.
        binding.balanceSection.balanceContent.visibility = View.GONE
        binding.balanceSection.balanceLoading.visibility = View.GONE
        binding.balanceSection.balanceError.visibility = View.VISIBLE
        binding.balanceSection.balanceErrorText.text = message
        // After 250 ms on the main looper, the amount field loses focus and its style is reset,
        // but only if the error is still showing.
        Handler(Looper.getMainLooper()).postDelayed({
            if (binding.balanceSection.balanceError.visibility == View.VISIBLE) {
                binding.amountInput.clearFocus()
                binding.amountInput.setDefaultStyle()
            }
        }, 250)

    }

    private fun onCodeTextChanged(maxValue: String, value: String) {
        // Both flags read the number string: maxValue "12345" with value "67890" gives true, and
        // an empty value is always false.
        val isCodeValid = maxValue.length == value.length
        val isAmountValid =  value.isNotEmpty()

        // Cambia el estado del botón solo si ambos campos son válidos
        binding.withdrawButton.isEnabled = isCodeValid && isAmountValid
    }

    /** Actualiza el estado de la UI según si se están cargando datos o no */
    private fun updateUiState(isLoading: Boolean) {
        binding.progressBar.isVisible = isLoading
        // The amount field is enabled while loading, or when no balance error shows; clear is
        // disabled while loading.
        binding.amountInput.isEnabled = isLoading ||  binding.balanceSection.balanceError.visibility == View.GONE
        binding.clearButton.isEnabled = !isLoading
    }

    private fun validateCellNumber(isValidating : Boolean) {
        if (isValidating) {
            // A single space marks the field as in error with no message; the shown code only
            // calls this with false.
            binding.numberLayout.error = " "
        } else {
            // Validar si al terminar de llenar el número coincide con el del perfil
            if (viewModel.numberInput.value?.length == 10) {
                // A full 10-digit number equal to the cached profile's phone shows the same-number
                // error; any other value clears it.
                if (viewModel.getCachedProfile()?.phoneNumber == viewModel.numberInput.value) {
                    binding.numberLayout.error =
                        getString(R.string.text_wallet_error_number_cell_equals)
                    return
                }
            }
            binding.numberLayout.error = null
        }
    }

    private fun logSelectEvent(parameter: String) {
        // The select constant comes before the parameter here, while logClick takes the parameter
        // before its click constant.
        AnalyticsEvents.logSelect(
            requireContext(),
            getString(R.string.analytics_screen_name_send_money),
            getString(R.string.analytics_flow_send_money),
            getString(R.string.analytics_firebase_select),
            parameter
        )
    }

    private fun logClickEvent(parameter: String) {
        AnalyticsEvents.logClick(
            requireContext(),
            getString(R.string.analytics_screen_name_send_money),
            getString(R.string.analytics_flow_send_money),
            parameter,
            getString(R.string.analytics_firebase_click)
        )
    }

    /** The send screen's view model, for the contact the activity picks. */
    @JvmName("sendViewModel") fun getViewModel() = viewModel
    /**
     * Uses the first error's message, or the not-found text when the list is empty or that message
     * is null.
     */
    private fun showError(errors: List<unnamed.ServiceError>) = showError(errors.firstOrNull()?.message ?: getString(R.string.text_wallet_not_found))
}
