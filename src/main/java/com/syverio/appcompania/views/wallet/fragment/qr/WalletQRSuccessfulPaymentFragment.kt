/*
 * Shows the receipt for a completed QR wallet payment and lets the user save it as an image. The
 * payment info arrives as a navigation argument. onCreateView formats it into the view model's
 * text LiveData, which the data-bound layout reads. It also labels the shared row layouts and logs
 * a pageview. The save and share buttons capture the payment card as a bitmap and write it to
 * MediaStore as a JPEG. Every button click is first sent to analytics through trackPaymentClick.
 * onResume and onPause switch the host activity's overlay and the keep-screen-on flag together.
 */
package com.syverio.appcompania.views.wallet.fragment.qr

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentWalletQrSuccessfulPaymentBinding
import com.syverio.appcompania.viewmodels.wallet.WalletQRSuccessfulPaymentViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import unnamed.AnalyticsEvents
import unnamed.BaseBindingFragment
import unnamed.HeaderUtils
import unnamed.showMessage

class WalletQRSuccessfulPaymentFragment() :
    BaseBindingFragment() {

    lateinit var binding: FragmentWalletQrSuccessfulPaymentBinding
    /**
     * Scoped to this fragment through ViewModelProvider(this), so the formatted fields live as
     * long as this fragment's view model store.
     */
    private val viewModel: WalletQRSuccessfulPaymentViewModel by lazy {
        ViewModelProvider(this)[WalletQRSuccessfulPaymentViewModel::class.java]
    }
    private val args: WalletQRSuccessfulPaymentFragmentArgs by navArgs()
    lateinit var dialog: AlertDialog


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_wallet_qr_successful_payment,
            container,
            false
        )
        binding.viewModel = viewModel
        viewModel.userLiveData.observe(viewLifecycleOwner) { }
        viewModel.stateLiveData.observe(viewLifecycleOwner) { }
        viewModel.showError.observe(viewLifecycleOwner) { }
        viewModel.ordersLiveData.observe(viewLifecycleOwner) { }
        // A null paymentInfo skips all formatting and sets showError instead.
        viewModel.paymentInfo = args.paymentInfo
        // The German locale groups thousands with dots and uses a decimal comma; for example
        // 12345.5 formats as "12.345,5" and receives a "$" prefix.
        viewModel.paymentInfo?.let { paymentInfo ->
            val formatter = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
            // For "3001234567" the substring from index 6 is "4567", giving "*** *** 4567".
            viewModel.userProfile?.phone?.let { phone ->
                // Only the last digits of the phone number are shown
                viewModel.phoneText.value = "*** *** ${phone.substring(6)}"
            }
            viewModel.storeName.value = paymentInfo.storeName
            viewModel.storeCode.value = paymentInfo.storeCode ?: ""
            viewModel.dateText.value = HeaderUtils.formatDate(paymentInfo.dateTransaction)
            viewModel.hourText.value = HeaderUtils.formatHour(paymentInfo.dateTransaction)
            viewModel.approvalNumber.value = paymentInfo.approvalNumber ?: ""
            viewModel.transactionId.value = paymentInfo.idTransaction ?: ""
            // Zero or negative amounts skip the formatter and show the literal "$0.0", not the
            // German "0".
            viewModel.purchaseText.value =
                "$${if (paymentInfo.purchaseValue > 0) formatter.format(paymentInfo.purchaseValue) else "0.0"}"
            viewModel.tipText.value =
                "$${if (paymentInfo.tipValue > 0) formatter.format(paymentInfo.tipValue) else "0.0"}"
            // A positive totalValue is used directly. When it is null or not positive, the total
            // falls back to purchase plus tip. For example, 10000.0 + 1000.0 gives "11000.0",
            // which is parsed back and formatted as "11.000". If formatting throws, the raw string
            // "11000.0" is shown.
            val total = if ((paymentInfo.totalValue
                    ?: 0.0) > 0
            ) formatter.format(paymentInfo.totalValue) else {
                val amount = (paymentInfo.purchaseValue + paymentInfo.tipValue).toString()
                try {
                    val numberFormat = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
                    numberFormat.format(amount.toDouble())
                } catch (e: Exception) {
                    e.printStackTrace()
                    amount
                }
            }
            viewModel.totalText.value = "$$total"
            // Only the first tax entry of each type is used: type 2 fills the IVA text and type 1
            // fills the INC text. A missing type shows "$0.0".
            var tax =
                paymentInfo.tax.firstOrNull { it.type == 2 }
            if (tax != null)
                viewModel.ivaText.value = "$${formatter.format(tax?.value)}"
            else
                viewModel.ivaText.value = "$0.0"
            tax =
                paymentInfo.tax.firstOrNull { it.type == 1 }
            if (tax != null)
                viewModel.incText.value = "$${formatter.format(tax.value)}"
            else
                viewModel.incText.value = "$0.0"
        } ?: run {
            viewModel.showError.value = true
        }

        // Each row is an included layout with a label view; only labels are set here, and the
        // total row's label and value are made bold.
        binding.apply {
            dateRow.label.text = getString(R.string.text_date)
            approvalRow.label.text =
                getString(R.string.text_wallet_qr_payment_success_approbation_number)
            hourRow.label.text = getString(R.string.text_wallet_qr_payment_hour_title)
            incRow.label.text = getString(R.string.text_wallet_qr_payment_inc_title)
            ivaRow.label.text = getString(R.string.text_wallet_qr_payment_iva_title)
            storeRow.label.text = getString(R.string.text_wallet_qr_payment_success_store)
            storeNumberRow.label.text =
                getString(R.string.text_wallet_qr_payment_success_store_number)
            tipRow.label.text = getString(R.string.text_wallet_qr_payment_tip_title)
            transactionRow.label.text =
                getString(R.string.text_wallet_qr_payment_success_transaction_number)
            valueRow.label.text = getString(R.string.text_wallet_qr_payment_value_title)
            totalRow.label.text = getString(R.string.text_wallet_qr_payment_total_title)
            totalRow.label.typeface =
                ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)
            totalRow.value.typeface =
                ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)
        }

        // Both the share and save buttons call saveQrImage and differ only in the analytics label
        // they send.
        binding.shareButton.setOnClickListener {
            trackPaymentClick(getString(R.string.analytics_componente_card_detalle_compra_boton_compartir))
            saveQrImage()
        }

        binding.saveButton.setOnClickListener {
            trackPaymentClick(getString(R.string.analytics_componente_card_detalle_compra_boton_guardar))
            saveQrImage()
        }

        binding.closeButton.setOnClickListener {
            trackPaymentClick(getString(R.string.analytics_componente_card_detalle_compra_boton_cerrar))
            // Close sends the user back to the wallet screen through the generated navigation
            // directions.
            findNavController().navigate(WalletQRSuccessfulPaymentFragmentDirections.actionWalletQRSuccessfulPaymentFragmentToWalletFragment())
        }
        val context = requireContext()
        val screenName = getString(R.string.analytics_screen_name_payment_successful)
        val previousScreen = getString(R.string.analytics_screen_name_payment_summary)
        val flow = getString(R.string.analytics_flow_qr_payment)
        // The pageview is logged once per view creation, with this screen, the payment summary as
        // previous screen, and the QR payment flow.
        val bundle = Bundle()
        bundle.putString("event_name", "pageview")
        bundle.putString("screen_name", screenName)
        bundle.putString("previous_screen", previousScreen)
        bundle.putString("flow", flow)
        bundle.putString("tuya", "SampleWallet")
        FirebaseAnalytics.getInstance(context).logEvent("pageview", bundle)
        // Lets the layout's bindings observe the view model's LiveData, so the values set above
        // reach the views.
        binding.lifecycleOwner = this
        return binding.root
    }


    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setOverlayVisible(true)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        (activity as? WalletActivity)?.setOverlayVisible(false)
        // Undoes the flag added in onResume, so the screen only stays on while this fragment is
        // resumed.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * When write permission is denied, this call only requests it with request code 1 and returns
     * without capturing anything. Otherwise it renders the payment card, inserts a MediaStore
     * image row and streams a quality-100 JPEG into it.
     */
    fun saveQrImage() {
        if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                activity as AppCompatActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
        } else {
            val bitmap = viewToBitmap(binding.cardPaymentInfo)
            val resolver = requireContext().contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                // MediaStore stores DATE_ADDED in seconds, hence the division of milliseconds by
                // 1000.
                put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
                put(MediaStore.MediaColumns.DISPLAY_NAME, "image_to_share.jpeg")
            }
            val uri: Uri? =
                resolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues
                )
            var saved = false
            // A null URI from insert leaves saved false, so the error message is shown.
            uri?.let {
                val outputStream = resolver.openOutputStream(it)
                if (outputStream != null) {
                    try {
                        // use closes the stream even if compress throws; the catch then records
                        // the failure.
                        outputStream.use { stream ->
                            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        saved = false
                    }
                }
                // On failure the inserted row is deleted so no empty image entry remains in the
                // gallery.
                if (saved) resolver.update(uri, contentValues, null, null)
                else resolver.delete(uri, null, null)
            }
            // The message reflects whether the JPEG bytes were written to the MediaStore entry.
            if (saved) {
                val message = getString(R.string.text_wallet_qr_download_complete)
                showMessage(message, requireContext())
            } else {
                val message = getString(R.string.text_wallet_qr_download_error)
                showMessage(message, requireContext())
            }
        }
    }


    /**
     * The view must already be laid out: Bitmap.createBitmap rejects a zero width or height.
     */
    fun viewToBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The background is painted first, or white when there is none, so the JPEG, which has no
        // alpha channel, gets an opaque backdrop behind the content.
        view.background?.draw(canvas) ?: canvas.drawColor(Color.WHITE)
        view.draw(canvas)

        return bitmap
    }

    /**
     * Every click event carries the successful-payment screen name and the QR payment flow, so
     * only the element text differs between buttons.
     */
    fun trackPaymentClick(text: String) {
        AnalyticsEvents.trackEvent(
            requireContext(),
            getString(R.string.analytics_screen_name_payment_successful),
            getString(R.string.analytics_flow_qr_payment),
            text,
            getString(R.string.analytics_firebase_click)
        )
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
