/*
 * Shows the confirmation screen for a QR payment, where the user checks the amounts before paying.
 * The screen inflates a data-bound layout and hands it the view model. It registers observers on
 * the view model's LiveData and copies the navigation argument's QR data into the view model. It
 * then formats that data into display strings, posts them back to the view model and logs a
 * pageview. The window is kept awake only between onResume and onPause.
 */
package com.syverio.appcompania.views.wallet.fragment.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import unnamed.AnalyticsLogger
import unnamed.BaseBindingFragment
import unnamed.BundleBuilder
import unnamed.CollectionUtils
import unnamed.FlagObserver
import unnamed.FragmentWalletQrConfirmationBinding
import unnamed.PayClickListener
import unnamed.ProfileAddressObserver
import unnamed.ProfileErrorObserver
import unnamed.ProfileOrdersObserver
import unnamed.ProfileStateObserver
import unnamed.WalletQRConfirmationFragmentArgs
import unnamed.WalletQRConfirmationViewModel

class WalletQRConfirmationFragment : BaseBindingFragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentWalletQrConfirmationBinding
    private var dialog: AlertDialog? = null
    val viewModel: WalletQRConfirmationViewModel by viewModels()
    /**
     * Read lazily from the fragment arguments; its qrInfo is copied into the view model before any
     * formatting happens.
     */
    private val navArgs: WalletQRConfirmationFragmentArgs by navArgs()

    companion object {
        private const val DEFAULT_FLAG = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate<FragmentWalletQrConfirmationBinding>(
            inflater,
            R.layout.fragment_wallet_qr_confirmation,
            container,
            false
        ).apply {
            // Gives layout expressions access to the view model; they refresh from LiveData only
            // after lifecycleOwner is set further down.
            viewModel = this@WalletQRConfirmationFragment.viewModel
        }

        // Observers
        viewModel.isLoading.observe(viewLifecycleOwner, FlagObserver(this, DEFAULT_FLAG))
        viewModel.state.observe(viewLifecycleOwner, ProfileStateObserver(this, 28))
        viewModel.address.observe(viewLifecycleOwner, ProfileAddressObserver(this, 23))
        viewModel.orders.observe(viewLifecycleOwner, ProfileOrdersObserver(this, 19))
        viewModel.error.observe(viewLifecycleOwner, ProfileErrorObserver(this, 22))
        viewModel.userName.observe(viewLifecycleOwner, FlagObserver(this, 1))

        // Must run before the block below, which reads qrInfo back from the view model.
        viewModel.qrInfo = navArgs.qrInfo

        // Ui
        binding.shopRow.title.text = getString(R.string.text_wallet_qr_payment_shop_title)
        binding.valueRow.title.text = getString(R.string.text_wallet_qr_payment_value_title)
        binding.ivaRow.title.text = getString(R.string.text_wallet_qr_payment_iva_title)
        binding.incRow.title.text = getString(R.string.text_wallet_qr_payment_inc_title)
        binding.tipRow.title.text = getString(R.string.text_wallet_qr_payment_tip_title)
        binding.totalRow.title.text = getString(R.string.text_wallet_qr_payment_total_title)

        // Only the total row is drawn in bold, on both its title and its value.
        binding.totalRow.title.typeface = ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)
        binding.totalRow.value.typeface = ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)

        // Init Listeners
        binding.payButton.setOnClickListener(PayClickListener(this, 21))

        viewModel.qrInfo?.also {
            viewModel.userProfile()?.also { user ->
                viewModel.userName.setValue(user.id)
            }

            // A purchaseValue of 1234.5 becomes "1234.5", and German grouping turns it into
            // "1.234,5". If parsing or the cast fails, the unformatted text is kept.
            var purchaseAmount = it.purchaseValue.toString()
            try {
                val format = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
                purchaseAmount = format.format(purchaseAmount.toDouble())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val totalAmount = "$ $purchaseAmount"
            // Uses the first tax entry of type 1. If there is none, the value 0.0 is formatted and
            // shows as "$ 0".
            val ivaValue = it.tax.firstOrNull { tax -> tax.type == 1 }?.value ?: 0.0

            var ivaAmount = ivaValue.toString()
            try {
                val format = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
                ivaAmount = format.format(ivaAmount.toDouble())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val iva = "$ ${ivaAmount}"

            // Type 2 tax is formatted by CollectionUtils instead of the German DecimalFormat used
            // for purchase and type 1 tax.
            val incValue = it.tax.firstOrNull { tax -> tax.type == 2 }?.value ?: 0.0
            val inc = "$ ${CollectionUtils.formatNumber(incValue.toString())}"

            val tip = "$ ${CollectionUtils.formatNumber(it.tipValue.toString())}"
            // The total sums only tip and purchase value; neither tax value is added to it.
            val total = "$ ${CollectionUtils.formatNumber((it.tipValue + it.purchaseValue).toString())}"

            // postValue delivers on the main thread later, so the bound views update after this
            // method returns; a later post to the same LiveData overrides an earlier one.
            viewModel.storeName.postValue(it.storeName)
            viewModel.amountText.postValue(totalAmount)
            viewModel.taxIvaText.postValue(iva)
            viewModel.taxIncText.postValue(inc)
            viewModel.tipText.postValue(tip)
            viewModel.totalText.postValue(total)
        }

        // Analytics
        val context = requireContext()
        val screenName = getString(R.string.analytics_screen_name_payment_summary)
        val previousScreen = getString(R.string.analytics_screen_name_camara)
        val flow = getString(R.string.analytics_flow_qr_payment)
        // The bundle starts with the event_name and screen_name pairs; previous_screen and flow
        // are added afterwards.
        val analyticsBundle = BundleBuilder.create("event_name", "pageview", "screen_name", screenName)
        analyticsBundle.putString("previous_screen", previousScreen)
        analyticsBundle.putString("flow", flow)
        AnalyticsLogger.logEvent(analyticsBundle, "tuya", "DemoWallet", context, "pageview", analyticsBundle)

        // Without a lifecycle owner the binding would not observe the LiveData fields posted
        // above.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by any activity other than
     * WalletActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setOverlayVisible(true)
        // The flag is added on every resume and cleared again on pause.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume, so the screen-on flag never outlives this fragment's resumed state.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
