/*
 * Shows the receipt of an annulled QR payment from the payment info passed as a navigation
 * argument, and lets the user save, share or leave it. onCreateView does all the setup in order:
 * it binds the layout, attaches the observers, copies paymentInfo into the view model and starts
 * initData, then formats the amounts, sets the row titles, wires the listeners and logs a page
 * view. saveQrImage draws the payment card with captureView and writes it to the shared image
 * collection under a fixed display name, which deleteQrImage later matches. A back press opens a
 * dialog whose buttons both run onBack. The lifecycle callbacks switch keep-screen-on and the
 * network check on the host WalletActivity.
 */
package com.syverio.appcompania.views.wallet.fragment.qr

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletQRAnulationResultViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlinx.coroutines.launch

import unnamed.AnalyticsEvents
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.BundleBuilder
import unnamed.DialogCancelListener
import unnamed.DialogClickListener
import unnamed.DialogWalletPayQrStartFlowBinding
import unnamed.FragmentClickListener
import unnamed.FragmentWalletQrAnulationResultBinding
import unnamed.ProfileErrorObserver
import unnamed.ProfileItemClickListener
import unnamed.ProfileMenuClickListener
import unnamed.ProfileOrdersObserver
import unnamed.WalletQRAnulationResultArgs
import unnamed.formatDate
import unnamed.formatHour
import unnamed.setTextHighlighted
import unnamed.showMessage

class WalletQRSuccessfulAnnulationFragment: BaseFragment(){

    /**
     * Supplies paymentInfo, which is copied into the view model before anything reads it.
     */
    private val navArgs: WalletQRAnulationResultArgs by navArgs()
    lateinit var binding: FragmentWalletQrAnulationResultBinding
    val viewModel: WalletQRAnulationResultViewModel by viewModels()
    lateinit var dialog: AlertDialog

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View{
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet_qr_anulation_result, container, false)
        binding.viewModel = viewModel
        viewModel.run {
            // Both observers are bound to the view's lifecycle, so they stop when the view is
            // destroyed, not the fragment.
            isLoading.observe(viewLifecycleOwner, ProfileOrdersObserver(this@WalletQRSuccessfulAnnulationFragment, 20))
            hasError.observe(viewLifecycleOwner, ProfileErrorObserver(this@WalletQRSuccessfulAnnulationFragment, 23))
            // paymentInfo is set before initData is launched and before the formatting below reads
            // it. The formatting does not wait for the launched coroutine.
            paymentInfo = navArgs.paymentInfo
            viewModelScope.launch {
                initData()
            }
        }

        // Fill the receipt fields from the payment info
        val info = viewModel.paymentInfo
        if (info != null) {
            // The German locale groups thousands with '.' and uses ',' for decimals, so 1234.5
            // becomes "1.234,5".
            val format = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
            val phone = viewModel.getUser()?.phone
            if (phone != null) {
                // Keeps the characters from index 6 onward, so "3001234567" is shown as "*** ***
                // 4567".
                viewModel.maskedPhone.value = "*** *** " + phone.substring(6)
            }
            viewModel.storeName.value = info.storeName
            viewModel.storeCode.value = info.storeCode ?: ""
            viewModel.transactionDate.value = formatDate(info.dateTransaction)
            viewModel.transactionHour.value = formatHour(info.dateTransaction)
            viewModel.approvalNumber.value = info.approvalNumber ?: ""
            viewModel.transactionNumber.value = info.idTransaction ?: ""

            // A non-positive purchase appends the Double 0.0, giving "$0.0". A purchase of 1500.0
            // gives "$1.500".
            val purchaseText: Any = if (info.purchaseValue > 0.0) format.format(info.purchaseValue) else 0.0
            viewModel.paymentValue.value = "\$" + purchaseText

            val tipText: Any = if (info.tipValue > 0.0) format.format(info.tipValue) else 0.0
            // A positive tip that rounds to nothing, such as 0.0001, formats as "0" and is shown
            // as "0.0" to match the zero case.
            viewModel.tipValue.value = "\$" + (if (tipText.toString() == "0") "0.0" else tipText)

            val totalValue = info.totalValue
            // A null or non-positive total falls back to the sum of purchase and tip.
            val totalText: String = if ((totalValue ?: 0.0) > 0.0) {
                format.format(info.totalValue)
            } else {
                // Without a total, the purchase plus the tip is shown
                val amount = (info.purchaseValue + info.tipValue).toString()
                try {
                    (NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat).format(amount.toDouble())
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If parsing fails, the raw toString text of the sum is shown without
                    // grouping.
                    amount
                }
            }
            // A zero sum formats as "0" and is shown as "$0.0".
            viewModel.totalValue.value = "\$" + (if (totalText == "0") "0.0" else totalText)

            // Only the first tax entry of type 2 is used, and any later ones are ignored. With no
            // match the field is "$0.0".
            val typeTwoTax = info.tax.firstOrNull { it.type == 2 }
            if (typeTwoTax != null) {
                val taxText = format.format(typeTwoTax.value)
                viewModel.typeTwoTaxValue.value = "\$" + (if (taxText == "0") "0.0" else taxText)
            } else {
                viewModel.typeTwoTaxValue.value = "\$0.0"
            }

            // The same rule applies to type 1, which fills typeOneTaxValue.
            val typeOneTax = info.tax.firstOrNull { it.type == 1 }
            if (typeOneTax != null) {
                val taxText = format.format(typeOneTax.value)
                viewModel.typeOneTaxValue.value = "\$" + (if (taxText == "0") "0.0" else taxText)
            } else {
                viewModel.typeOneTaxValue.value = "\$0.0"
            }
        } else {
            // A missing paymentInfo only flags the error for the error observer. The titles,
            // listeners and analytics below are still set up.
            viewModel.hasError.value = true
        }

        // Every row reuses the same item layout, so only its title is set here. The values reach
        // the rows through the bound view model.
        binding.itemDate.tvwTittleQrItem.text = getString(R.string.text_date)
        binding.itemApprovalNumber.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_success_approbation_number)
        binding.itemHour.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_hour_title)
        binding.itemInc.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_inc_title)
        binding.itemIva.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_iva_title)
        binding.itemStore.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_success_store)
        binding.itemStoreNumber.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_success_store_number)
        binding.itemTip.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_tip_title)
        binding.itemTransactionNumber.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_success_transaction_number)
        binding.itemValue.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_value_title)
        binding.itemTotal.tvwTittleQrItem.text = getString(R.string.text_wallet_qr_payment_total_title)

        // The total row is set in bold in both its title and its value.
        binding.itemTotal.tvwTittleQrItem.typeface =
            ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)
        binding.itemTotal.tvwInfoQrItem.typeface =
            ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)

        binding.ivFinish.setOnClickListener(FragmentClickListener(this, 21))
        // Bound to the view lifecycle, this callback replaces the default back navigation with the
        // dialog for as long as the view exists.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            showSuccessDialog()
        }

        binding.downloadLabel.setOnClickListener(ProfileItemClickListener(this, 26))

        binding.shareLabel.setOnClickListener(ProfileMenuClickListener(this, 3))

        //tracking analytics
        val context = requireContext()
        val screenName = getString(R.string.analytics_screen_name_payment_annulment_successful)
        val previousScreen = getString(R.string.analytics_screen_name_payment_annulment)
        val flow = getString(R.string.analytics_flow_qr_payment)
        // Page-view event for this screen. The previous screen and the flow are added as extra
        // keys before logging.
        val bundle = BundleBuilder.create("event_name", "pageview", "screen_name", screenName)
        bundle.putString("previous_screen", previousScreen)
        bundle.putString("flow", flow)
        AnalyticsLogger.log(bundle, "tuya", "SampleWallet", context, "pageview", bundle)

        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
    /**
     * Registers again the network check that onResume unregisters. The cast throws if the host is
     * not a WalletActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity as WalletActivity).registerNetworkCheck()
    }

    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setOverlayVisible(false)
        (activity as WalletActivity).unregisterNetworkCheck()
        // Keep-screen-on is held only while the fragment is resumed. onPause clears it.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Sends a click event for this screen. The caller supplies the label.
     */
    fun trackAnalytics(label: String) {
        AnalyticsEvents.trackEvent(
            requireContext(),
            getString(R.string.analytics_screen_name_payment_annulment_successful),
            getString(R.string.analytics_flow_qr_payment),
            label,
            getString(R.string.analytics_firebase_click)
        )
    }

    /**
     * If write permission is denied, this call only requests it with request code 1 and saves
     * nothing.
     */
    fun saveQrImage() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            ) == PackageManager.PERMISSION_DENIED
        ) {
            //here we add the permission we need
            ActivityCompat.requestPermissions(
                activity as AppCompatActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1,
            )
        } else {
            //we already have the permission, so we capture the payment card
            val bitmap = captureView(binding.cardPaymentInfo)


            // Guardar el bitmap en la galería
            val resolver = requireContext().contentResolver
            val contentValues = ContentValues()
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // The value is stored in seconds because the column uses seconds rather than
            // milliseconds.
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000) // Convertir a segundos
            // deleteQrImage finds saved images by this fixed name, so both must stay identical.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "image_to_share.jpeg")
            //Saving the image in default image location
            val imageUri =
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)


            // Stays false if the insert returns null, the stream cannot be opened, or compression
            // fails or throws. In any of these cases the error message is shown.
            var saved = false
            if (imageUri != null) {
                //Genarating the output stream
                val fos = resolver.openOutputStream(imageUri)

                // Write the bitmap to the generated output stream
                if (fos != null) {
                    try {
                        // use closes the stream even when compress throws. compress reports
                        // success as a boolean, here at JPEG quality 100.
                        saved = fos.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
                }

                // Writes the same column values again once the stream has been written.
                resolver.update(imageUri, contentValues, null, null)
            }

            //Evalute if was saved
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
     * The bitmap takes the view's current laid-out size, so the view must already be measured. A
     * zero width or height makes createBitmap throw.
     */
    fun captureView(view: View): Bitmap {
        // Create a bitmap with the width and height of the view
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Create a new canvas using the bitmap
        val canvas = Canvas(bitmap)
        // Get the background drawable of the view
        val background = view.background
        // Verify if we have a background
        if (background != null) {
            // If we have a background, we will draw it into the canvas
            background.draw(canvas)
        } else {
            // If theres no background, we will set default one
            canvas.drawColor(Color.WHITE)
        }
        // Draw the view's content into the canvas
        view.draw(canvas)

        return bitmap
    }

    private fun onBack() {
        // Goes to the wallet lobby by destination id instead of popping the back stack.
        findNavController().navigate(R.id.walletLobbyFragment, null, null)
    }

    fun showSuccessDialog() {
        val context = requireContext()
        // Title and message come from the view model's qrModel and are combined with the annulment
        // strings below.
        val title = viewModel.qrModel.title
        val message = viewModel.qrModel.message
        // The function reference gives both dialog buttons the same navigation action.
        val clickAction: () -> Unit = ::onBack

        val dialogBinding: DialogWalletPayQrStartFlowBinding = DialogWalletPayQrStartFlowBinding.inflate(
            LayoutInflater.from(context))
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setView(dialogBinding.root)
        dialogBuilder.apply {
            setMessage("")
            // With cancelable off, touching outside or pressing back cannot close the dialog, so
            // only its two controls can.
            setCancelable(false)
        }
        val alertDialog = dialogBuilder.create()
        // The transparent window lets the custom layout's own background shape show.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The icon from the shared dialog layout is hidden on this screen.
        dialogBinding.ivDialogIcon.visibility = View.GONE
        dialogBinding.tvwMessageTattle.text =
            setTextHighlighted(title, context.getString(R.string.text_wallet_title_annulled_payment_qr))
        dialogBinding.tvwMessageText.text =
            setTextHighlighted(message, context.getString(R.string.text_wallet_message_annulled_payment_qr))
        dialogBinding.btnAccept.text =
            context.getString(R.string.text_wallet_top_up_balance_cash_btn_accept)

        // Accept and cancel receive the same dialog and the same action, so both lead to the
        // lobby.
        dialogBinding.btnAccept.setOnClickListener(DialogClickListener(alertDialog, clickAction, 10))
        dialogBinding.llCancel.setOnClickListener(DialogCancelListener(alertDialog, clickAction, 10))

        alertDialog.show()
    }

    /** The receipt's image saved from this screen ("image_to_share.jpeg"), removed from the gallery. */
    fun deleteQrImage() {
        // Matches on display name only, so every image row with that name in the external
        // collection is removed. The count of deleted rows is not used.
        requireContext().contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DISPLAY_NAME + "=?", arrayOf("image_to_share.jpeg"))
    }
}
