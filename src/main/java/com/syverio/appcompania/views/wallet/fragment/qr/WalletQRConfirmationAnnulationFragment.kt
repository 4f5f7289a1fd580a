/*
 * Shows a scanned QR payment's details on the annulment screen and lets the user cancel it. The
 * qrInfo from the navigation arguments is copied into the view model. It is then formatted into
 * currency strings for store, subtotal, IVA, INC, tip and total, which the layout reads through
 * data binding. View-model LiveData drive observer objects tied to the view lifecycle. onResume
 * and onPause add and clear the keep-screen-on flag as a pair.
 */
package com.syverio.appcompania.views.wallet.fragment.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import unnamed.AnalyticsLogger
import unnamed.BaseQrFragment
import unnamed.CancelButtonListener
import unnamed.ConfirmationArgs
import unnamed.CurrencyUtils
import unnamed.FragmentWalletQrAnulationBinding
import unnamed.ProfileAddressObserver
import unnamed.ProfileErrorObserver
import unnamed.ProfileOrdersObserver
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver
import unnamed.WalletQRConfirmationViewModel

class WalletQRConfirmationAnnulationFragment : BaseQrFragment() {

    lateinit var binding: FragmentWalletQrAnulationBinding
    val viewModel: WalletQRConfirmationViewModel by lazy {
        ViewModelProvider(this)[WalletQRConfirmationViewModel::class.java]
    }
    /**
     * navArgs reads the fragment's arguments bundle lazily on first access, so the arguments must
     * be set before onCreateView runs.
     */
    private val sharedViewModel by navArgs<ConfirmationArgs>()

    companion object {
        const val INITIAL_POSITION = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWalletQrAnulationBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel

        viewModel.isLoading.observe(
            viewLifecycleOwner,
            ProfileErrorObserver(this, 21)
        )
        viewModel.errorMessage.observe(
            viewLifecycleOwner,
            ProfileUserObserver(this, 26)
        )
        viewModel.showSuccess.observe(
            viewLifecycleOwner,
            ProfileStateObserver(this, 27)
        )
        viewModel.navigate.observe(
            viewLifecycleOwner,
            ProfileAddressObserver(this, 22)
        )
        // Must come before the formatting block below, which reads viewModel.qrInfo; when it is
        // null, no amounts are posted.
        viewModel.qrInfo = sharedViewModel.qrInfo

        val nameSource = getString(R.string.analytics_screen_name_camara)
        val nameDestiny = getString(R.string.analytics_screen_name_payment_annulment)
        val flow = getString(R.string.analytics_flow_qr_payment)

        val params = Bundle().apply {
            putString("event_name", "pageview")
            putString("screen_name", nameDestiny)
            putString("previous_screen", nameSource)
            putString("flow", flow)
        }
        AnalyticsLogger.logEvent(
            params, "tuya",
            "SampleWallet",
            requireContext(),
            "pageview",
            params
        )
        binding.shopItem.titleText.text = getString(R.string.text_wallet_qr_payment_shop_title)
        binding.valueItem.titleText.text = getString(R.string.text_wallet_qr_payment_value_title)
        binding.ivaItem.titleText.text = getString(R.string.text_wallet_qr_payment_iva_title)
        binding.incItem.titleText.text = getString(R.string.text_wallet_qr_payment_inc_title)
        binding.tipItem.titleText.text = getString(R.string.text_wallet_qr_payment_tip_title)
        binding.totalItem.titleText.text = getString(R.string.text_wallet_qr_payment_total_title)
        binding.totalItem.titleText.typeface = ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)
        binding.totalItem.valueText.typeface = ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)
        binding.cancelButton.setOnClickListener(CancelButtonListener(this, 2))
        // Registered before the account number is posted below, so the posted value reaches this
        // observer.
        viewModel.accountNumber.observe(
            viewLifecycleOwner,
            ProfileOrdersObserver(this, 18)
        )

        viewModel.qrInfo?.let { qrInfo ->
            viewModel.userProfile?.let { userProfile ->
                viewModel.accountNumber.postValue(userProfile.accountNumber)
            }

            // German grouping uses dots for thousands, so a purchaseValue of 12500.0 becomes
            // "12.500". If the parse or the DecimalFormat cast throws, the raw toString text is
            // kept.
            var subTotal = qrInfo.purchaseValue.toString()
            try {
                val numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
                subTotal = numberFormat.format(subTotal.toDouble())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val subTotalWithCurrency = "\$" + subTotal

            // Takes the value of the first tax entry whose type is 1, or 0.0 when none matches;
            // INC below does the same for type 2.
            val ivaAmount = qrInfo.tax.firstOrNull { tax -> tax.type == 1 }?.value ?: 0.0

            // Formatted the same way as the subtotal, with the raw text kept on failure.
            var ivaAmountFormatted = ivaAmount.toString()
            try {
                val numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
                ivaAmountFormatted = numberFormat.format(ivaAmountFormatted.toDouble())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val ivaAmountFormattedCurrency = "\$" + ivaAmountFormatted

            val incAmount =
                qrInfo.tax.firstOrNull { tax -> tax.type == 2 }?.value
                    ?: 0.0

            // INC, tip and total go through CurrencyUtils.getFormattedAmount rather than the
            // German DecimalFormat used above.
            val incAmountFormattedCurrency =
                "\$" + CurrencyUtils.getFormattedAmount(incAmount.toString())

            val tipAmountFormattedCurrency =
                "\$" + CurrencyUtils.getFormattedAmount(qrInfo.tipValue.toString())

            // The total is purchaseValue plus tipValue only; tax entries are not added, so a 10000
            // purchase with a 2000 tip totals 12000 before formatting.
            val totalAmountFormattedCurrency =
                "\$" + CurrencyUtils.getFormattedAmount((qrInfo.purchaseValue + qrInfo.tipValue).toString())

            viewModel.apply {
                storeName.value = qrInfo.storeName
                // A string that formatted to exactly "$0" is shown as "$0.0". For example, a
                // purchaseValue of 0.0 formats to "0", so the subtotal becomes "$0.0".
                subtotal.value = if (subTotalWithCurrency == "$0") "$0.0" else subTotalWithCurrency
                this.ivaAmount.value = if (ivaAmountFormattedCurrency == "$0") "$0.0" else ivaAmountFormattedCurrency
                this.incAmount.value = if (incAmountFormattedCurrency == "$0") "$0.0" else incAmountFormattedCurrency
                this.tipAmount.value = if (tipAmountFormattedCurrency == "$0") "$0.0" else tipAmountFormattedCurrency
                this.totalAmount.value = if (totalAmountFormattedCurrency == "$0") "$0.0" else totalAmountFormattedCurrency
            }

        }

        // Data binding follows the view lifecycle, so its LiveData updates stop when this view is
        // destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    private var dialog: AlertDialog? = null

    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setOverlayVisible(false)
        // Keeps the display awake on this screen; onPause clears the same flag.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    }

    override fun onPause() {
        super.onPause()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
