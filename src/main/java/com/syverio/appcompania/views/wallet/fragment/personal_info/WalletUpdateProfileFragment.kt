/*
 * Shows a screen asking the user to update personal data, with the last four digits of the stored
 * cell phone in bold, and offers numbers to dial. Building the view hides the host
 * WalletActivity's overlay, stops its network check, logs a page view and wires the listeners.
 * Each click logs an event through logClickEvent with the clicked text, or the flow name for
 * llBack. The cell phone dials and then finishes the activity, while the land line only dials.
 * Touch listeners tint backgrounds while pressed and return false, so the click listeners still
 * fire.
 */
package com.syverio.appcompania.views.wallet.fragment.personal_info

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.toColorInt
import androidx.core.net.toUri
import androidx.core.text.HtmlCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentWalletUpdateProfileBinding
import com.syverio.appcompania.viewmodels.wallet.WalletUpdateProfileViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import dagger.hilt.android.AndroidEntryPoint
import unnamed.AnalyticsEvents
import unnamed.AnalyticsLogger
import unnamed.BundleBuilder

/**
 * Names Fragment as the base of the generated Hilt_WalletUpdateProfileFragment, which this class
 * extends directly.
 */
@AndroidEntryPoint(Fragment::class)
class WalletUpdateProfileFragment : Hilt_WalletUpdateProfileFragment() {

    private lateinit var binding: FragmentWalletUpdateProfileBinding
    private val viewModel: WalletUpdateProfileViewModel by viewModels { AppViewModelFactory(requireActivity().application) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet_update_profile, container, false)
        // The host must be a WalletActivity; the cast throws otherwise.
        val activity = (activity as WalletActivity)
        activity.setOverlayVisible(false)
        activity.unregisterNetworkCheck()

        binding.btBack.setOnClickListener { activity.onBackPressed() }
        // This button only logs an analytics event; it starts no navigation here.
        binding.btUpdatePersonalInfo.setOnClickListener {
            logClickEvent(binding.btUpdatePersonalInfo.text.toString())
        }

        binding.cellPhone.setOnClickListener {
            logClickEvent(binding.cellPhone.text.toString())
            dialPhone(binding.cellPhone.text.toString())
            // The dialer is started before the activity finishes, so the user leaves the wallet
            // flow once dialling begins.
            activity.finish()
        }

        binding.llBack.setOnClickListener {
            logClickEvent(getString(R.string.analytics_flow_create_wallet))
            activity.finish()
        }

        binding.landLine.setOnClickListener {
            logClickEvent(binding.landLine.text.toString())
            dialPhone(binding.landLine.text.toString())
        }

        // Tied to the view's lifecycle, so it is removed when the view is destroyed. A system back
        // press finishes the whole activity instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            requireActivity().finish()
        }

        val context = requireContext()
        val screenName = getString(R.string.analytics_screen_name_update_data)
        val flow = getString(R.string.analytics_flow_create_wallet)
        val previousScreen = getString(R.string.analytics_screen_name_lobby)
        // The page view is logged once for each view creation, with lobby as the previous screen.
        val pageViewBundle = BundleBuilder.of("event_name", "pageview", "screen_name", screenName)
        pageViewBundle.putString("previous_screen", previousScreen)
        pageViewBundle.putString("flow", flow)
        AnalyticsLogger.putStringAndLog(pageViewBundle, "tuya", "SampleWallet", context, "pageview", pageViewBundle)

        // takeLast(4) turns "3001234567" into "4567" and returns shorter strings whole. The <b>
        // tags are parsed by HtmlCompat in legacy mode, so those digits show in bold.
        val description = getString(
            R.string.text_wallet_update_profile_desc,
            "<b>${viewModel.getNumberCellPhoneUseCase.cellPhone.takeLast(4)}</b>"
        )
        binding.description.text = HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Tints the background on ACTION_DOWN and restores it on ACTION_UP or ACTION_CANCEL;
        // ACTION_MOVE leaves the tint unchanged. Returning false passes the event on, so the click
        // listener still runs.
        binding.btUpdatePersonalInfo.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                DrawableCompat.setTint(
                    v.background,
                    ContextCompat.getColor(requireContext(), R.color.purple_wallet_exito)
                )
            }

            if (listOf(MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP).contains(event.action)) {
                DrawableCompat.setTint(v.background, "#20126D".toColorInt())
            }
            return@setOnTouchListener false
        }

        // Same press pattern as above, using white while pressed and gray once released; llBack
        // and landLine repeat it.
        binding.cellPhone.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                DrawableCompat.setTint(
                    v.background,
                    ContextCompat.getColor(requireContext(), R.color.white)
                )
            }
            if (listOf(MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP).contains(event.action)) {
                DrawableCompat.setTint(v.background, ContextCompat.getColor(requireContext(), R.color.gray_D9D9D9))
            }
            return@setOnTouchListener false
        }

        binding.llBack.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                DrawableCompat.setTint(
                    v.background,
                    ContextCompat.getColor(requireContext(), R.color.white)
                )
            }
            if (listOf(MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP).contains(event.action)) {
                DrawableCompat.setTint(v.background, ContextCompat.getColor(requireContext(), R.color.gray_D9D9D9))
            }
            return@setOnTouchListener false
        }

        binding.landLine.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                DrawableCompat.setTint(
                    v.background,
                    ContextCompat.getColor(requireContext(), R.color.white)
                )
            }
            if (listOf(MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP).contains(event.action)) {
                DrawableCompat.setTint(v.background, ContextCompat.getColor(requireContext(), R.color.gray_D9D9D9))
            }
            return@setOnTouchListener false
        }

        return binding.root
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. The
     * button's text is used in the tel: URI exactly as shown.
     */
    private fun dialPhone(phone: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = "tel:$phone".toUri()
        startActivity(intent)
    }

    /**
     * Every click event shares this screen name, flow and click category; only the event text
     * differs.
     */
    private fun logClickEvent(event: String) {
        AnalyticsEvents.trackEvent(
            requireContext(),
            screenName = getString(R.string.analytics_screen_name_update_data),
            flow = getString(R.string.analytics_flow_create_wallet),
            event = event,
            eventCategory = getString(R.string.analytics_firebase_click)
        )
    }
}
