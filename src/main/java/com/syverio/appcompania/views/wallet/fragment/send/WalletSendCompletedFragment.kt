/*
 * Shows the receipt after money is sent. It fills the view model with the current hour and date,
 * the sender's formatted phone number, and the recipient's number, name and amount from the
 * navigation arguments, and the layout reads these through data binding. Creating the view logs a
 * pageview analytics event. It also replaces back navigation with a jump to the lobby that
 * restores the bottom navigation bar. The share button builds a text message from the same view
 * model values.
 */
package com.syverio.appcompania.views.wallet.fragment.send

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletSendViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import unnamed.ActivityWalletBinding
import unnamed.AnalyticsEvents
import unnamed.AnalyticsLogger
import unnamed.BaseWalletFragment
import unnamed.FragmentWalletSendCompletedBinding
import unnamed.ShareHelper
import unnamed.WalletSendCompletedFragmentArgs

class WalletSendCompletedFragment: BaseWalletFragment() {

    private lateinit var binding: FragmentWalletSendCompletedBinding
    /**
     * Scoped to this fragment, so its values come only from what onViewCreated writes here.
     */
    private val viewModel: WalletSendViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWalletSendCompletedBinding.inflate(inflater,container,false)
        binding.viewModel = viewModel
        // Tied to the view's lifecycle, so the callback goes away with the view; while the view
        // exists, back leads to the lobby instead of popping this screen.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner){
            navigateToLobby()
        }

        binding.shareButton.setOnClickListener { view ->
            val message = binding.root.context.getString(
                R.string.text_wallet_send_money_success_share_message,
                viewModel.amountText.value.toString(),
                viewModel.numberInput.value.toString(),
                viewModel.amountInput.value.toString(),
            )
            shareText(message)
        }
        val ctx = requireContext()
        val screen = getString(R.string.analytics_screen_name_send_successful)
        val flow = getString(R.string.analytics_flow_send_money)
        val previousScreenName = getString(R.string.analytics_screen_name_send_data)
        val eventName = "pageview"

        // Records a pageview of the success screen, reached from the send data screen, within the
        // send money flow.
        val bundle = Bundle().apply {
            putString("event_name", eventName)
            putString("screen_name", screen)
            putString("previous_screen", previousScreenName)
            putString("flow", flow)
        }

        AnalyticsLogger.logEvent(
            bundle,
            "acmecard",
            "AcmeWallet",
            ctx,
            eventName,
            bundle
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(viewModel){
            // Produces text such as "09:45:AM".
            val hour = try {
                SimpleDateFormat(
                    "hh:mm:aa",
                    Locale.getDefault()
                ).format(
                    Date()
                )
            } catch (e:Exception){
                Log.e("getHourLocalError",e.toString())
                "NA"
            }
            // Keep "hh:mm" and append the AM/PM suffix taken from the marker
            formattedAmount.value = if (hour.contains(":p", ignoreCase = true)){
                "${hour.substring(0, 5)} p.m."
            } else {
                "${hour.substring(0, 5)} a.m."
            }
            // formattedNumber holds today's date as day/month/year.
            formattedNumber.value = try {
                SimpleDateFormat(
                    "dd/MM/yyyy",
                    Locale.getDefault()
                ).format(
                    Date()
                )
            } catch (e:Exception){
                Log.e("getHourLocalError",e.toString())
                "NA"
            }

            // With no cached profile or phone number, the text "NA" goes through the same
            // formatter.
            confirmation.value = formatPhoneNumber(cachedProfile?.phoneNumber ?: "NA")

            // Missing or unreadable arguments set all three recipient fields to "NA".
            try {
                val args = WalletSendCompletedFragmentArgs.fromBundle(requireArguments())
                // amountInput takes the formatted recipient number, numberInput the name and
                // amountText the amount; the share message reads them under these names.
                viewModel.amountInput.value = viewModel.formatPhoneNumber(args.number)
                viewModel.numberInput.value = args.name
                viewModel.amountText.value = args.amount
            } catch (e:Exception){
                viewModel.amountInput.value = "NA"
                viewModel.numberInput.value = "NA"
                viewModel.amountText.value = "NA"
            }
        }

        binding.numberAccountRow.titleText.text = getString(R.string.text_wallet_send_money_success_number_account)
        binding.referenceRow.titleText.text = getString(R.string.text_wallet_send_money_success_reference)
        binding.dateRow.titleText.text = getString(R.string.text_date)
        binding.hourRow.titleText.text = getString(R.string.text_wallet_qr_payment_hour_title)
        binding.valueRow.titleText.text = getString(R.string.text_wallet_qr_payment_value_title)

        // The amount row uses bold for both title and value, setting it apart from the other rows.
        binding.valueRow.titleText.typeface = ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)
        binding.valueRow.valueText.typeface = ResourcesCompat.getFont(requireContext(), R.font.galano_grotesque_bold)

        binding.doneButton.setOnClickListener { view ->

        }

        binding.captureButton.setOnClickListener { view ->

        }
    }

    private fun logAnalyticsEvent(eventName: String) {
        AnalyticsEvents.logEvent(
            requireContext(),
            getString(R.string.analytics_screen_name_send_successful),
            getString(R.string.analytics_flow_send_money),
            eventName,
            getString(R.string.analytics_firebase_click)
        )
    }

    private fun shareText(text: String) {
        ShareHelper.share(requireActivity(), text, 17)
    }

    /**
     * Draws the view into a new bitmap of its current size, painting its background first, or
     * white if it has none, so transparent areas are filled. A zero width or height makes
     * createBitmap throw, so the view must already be laid out.
     */
    private fun captureViewBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bg = view.background
        if (bg != null) {
            bg.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return bitmap
    }

    private fun navigateToLobby() {
        ((activity as WalletActivity).binding as ActivityWalletBinding).bottomNavigation.visibility = View.VISIBLE
        val navController = findNavController()
        navController.navigate(R.id.walletLobbyFragment, null, null)
    }

}
