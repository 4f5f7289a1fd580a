/*
 * Runs a four-page swipeable introduction inside WalletActivity and then hands off to the OTP
 * screen. onCreateView attaches the pager to an empty adapter and wires the next, skip and back
 * handlers. onViewCreated then fills that adapter with four text-and-image pages. Next moves
 * forward one page at a time; on the last page it hides itself and calls saveWalletAndNavigate,
 * which skip calls at once from any page. Both paths write to the private "data" preferences
 * before navigating, and each next click logs an analytics event named after the current page.
 */
package com.syverio.appcompania.views.wallet.fragment.onboarding

import androidx.databinding.DataBindingUtil
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.syverio.appcompania.R
import com.syverio.appcompania.models.wallet.WalletOnBoarding
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import unnamed.AnalyticsEvents
import unnamed.FragmentCollectionOnbordingBinding
import unnamed.NavigationActions
import unnamed.NavigationHelper
import unnamed.OnboardingAdapter
import unnamed.OnboardingBackPressedHandler
import unnamed.PageChangeListener

class OnboardingFragment : Fragment() {

    private lateinit var binding: FragmentCollectionOnbordingBinding
    /**
     * Starts empty so the pager can be attached in onCreateView before the pages exist;
     * onViewCreated later replaces its items.
     */
    private var adapter = OnboardingAdapter(arrayListOf())
    /**
     * The event label comes from getPageTitle, so it reports whichever page is current at call
     * time; on the last page this runs after navigation has been requested.
     */
    private fun trackNextButtonClick() {
        AnalyticsEvents.logEvent(
            requireContext(),
            "onboarding :: " + getPageTitle(),
            requireContext().getString(R.string.analytics_flow_create_wallet),
            requireContext().getString(R.string.analytics_element_on_boarding_next),
            requireContext().getString(R.string.analytics_firebase_click)

        )
    }

    private fun getPageTitle(): String {
        // Maps pager positions 0 to 3 to their analytics titles; any other position gives an empty
        // title.
        return when (binding.pager.currentItem) {
            0 -> "${getString(R.string.analytics_text_on_boarding_page_one)}"
            1 -> "${getString(R.string.analytics_text_on_boarding_page_two)}"
            2 -> "${getString(R.string.analytics_text_on_boarding_page_three)}"
            3 -> "${getString(R.string.analytics_text_on_boarding_page_four)}"
            else -> ""
        }
    }

    /**
     * Both values go to the same "data" file that OTPWalletFragment reads: saveOnboardingWallet
     * becomes its previous_screen and is reset there after one read. apply() updates the in-memory
     * values at once, so they are visible before navigation runs.
     */
    private fun saveWalletAndNavigate(appText: String) {
        requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("shouldShowOnboarding", true)
            .apply()
        requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
            .edit()
            .putString("saveOnboardingWallet", appText)
            .apply()
        NavigationActions.navigate(
            R.id.action_onBoardingFragment_to_OTPFragment,
            "actionOnBoardingFragmentToOTPFragment()",
            NavigationHelper.findNavController(this)
        )

    }

    /**
     * Public setter for the text below the pager; it uses binding, so it must not be called before
     * onCreateView has run.
     */
    fun setPageDescription(text: String) {
        binding.descriptionText.text = text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The cast on the next line requires WalletActivity as host; any other host throws
        // ClassCastException.
        super.onCreate(savedInstanceState)
        (activity as WalletActivity).setOverlayVisible(false)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = DataBindingUtil.inflate<FragmentCollectionOnbordingBinding>(inflater, R.layout.fragment_collection_onbording, container, false, null)
        binding.pager.adapter = adapter
        // Tied to viewLifecycleOwner, so the handler is removed when the view is destroyed and is
        // not stacked when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressed = OnboardingBackPressedHandler(this@OnboardingFragment))
        binding.nextButton.setOnClickListener {
            // With four pages, position 3 is last and finishes onboarding; a click on 0 to 2 logs
            // first and then smooth-scrolls to position plus one.
            if (binding.pager.currentItem == adapter.itemCount - 1) {
                // An invisible button takes no further clicks, so saving and navigating are not
                // repeated while the transition runs.
                binding.nextButton.visibility= View.INVISIBLE
                saveWalletAndNavigate(getString(R.string.pay_tuya_app_text))
                trackNextButtonClick()
            } else {
                val nextItem = binding.pager.currentItem + 1
                trackNextButtonClick()
                binding.pager.setCurrentItem(nextItem, true)
            }
        }
        // Skip saves and navigates from any page without logging an analytics event.
        binding.skipButton.setOnClickListener {
            saveWalletAndNavigate(getString(R.string.pay_tuya_app_text))
        }
        binding.pager.registerOnPageChangeCallback(PageChangeListener(this,binding))
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val newItems = arrayListOf(
            WalletOnBoarding(
                requireContext().getString(R.string.text_suggestion_functionality_1),
                requireContext().getDrawable(R.drawable.ic_onboarding_tuya_1)
            ),
            WalletOnBoarding(
                requireContext().getString(R.string.text_suggestion_functionality_2),
                requireContext().getDrawable(R.drawable.ic_onboarding_tuya_2)
            ),
            WalletOnBoarding(
                requireContext().getString(R.string.text_suggestion_functionality_3),
                requireContext().getDrawable(R.drawable.ic_onboarding_tuya_3)
            ),
            WalletOnBoarding(
                requireContext().getString(R.string.text_suggestion_functionality_4),
                requireContext().getDrawable(R.drawable.ic_onboarding_tuya_4)
            )
        )
        // Setting the same adapter again makes the pager rebuild its pages from the new list.
        adapter.items = newItems
        binding.pager.adapter = adapter

    }

}
