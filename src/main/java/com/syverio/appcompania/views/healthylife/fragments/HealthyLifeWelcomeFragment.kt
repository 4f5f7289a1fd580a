/*
 * Shows the healthy-life welcome screen and sends its continue button to onboarding, straight into
 * the section, or to a data-update prompt. The navigation argument `flag` and the current user's
 * `isActive`, read at click time, pick the route. Showing the prompt raises `shouldNavigateBack`,
 * and `onResume` later pops this screen unless the prompt's update option cleared the flag.
 * Creating the view also records a screen event, marks the onboarding as shown in preferences and
 * keeps the bottom navigation hidden while this view is resumed.
 */
package com.syverio.appcompania.views.healthylife.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentHealthyLifeWelcomeBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import unnamed.BaseFragment
import unnamed.CollectionUtils
import unnamed.FirebaseAnalyticsHelper
import unnamed.UserUtils

class HealthyLifeWelcomeFragment : BaseFragment() {
    lateinit var binding: FragmentHealthyLifeWelcomeBinding
    /**
     * Raised when the not-identified prompt appears and cleared only by its update option;
     * onResume reads it.
     */
    private var shouldNavigateBack = false
    lateinit var analytics: FirebaseAnalyticsHelper
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        analytics = FirebaseAnalyticsHelper(requireContext())
        analytics.trackScreen("Inicio", "Home", "Onboarding :: Vida Sana")

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_healthy_life_welcome,
            container,
            false
        )
        binding.toolbar.backButton.setOnClickListener { findNavController().popBackStack() }

        val args: HealthyLifeWelcomeArgs by navArgs()
        val flag = args.flag
        binding.continueButton.setOnClickListener {
            // Read on each click, so the current value decides; a missing user or a null
            // `isActive` counts as false, because only `== true` opens the section. For example,
            // flag=true with isActive=null reaches the prompt, while flag=false always goes to
            // onboarding.
            val isActive: Boolean? = UserUtils.getUser()?.isActive
            if (!flag) {
                findNavController()
                    .navigate(R.id.option_action_healthyLifeWelcomeFragment_to_onboardingHealthyLifeFragment)
            } else if(isActive == true) {
                findNavController()
                    .navigate(R.id.action_onboardingHealthyLifeFragmentFragment_to_healthyLifeFragmentFragment)
            } else {
                // Raised before the dialog, so if the user leaves without choosing to update, the
                // next onResume pops this fragment instead of showing it again.
                shouldNavigateBack = true
                CollectionUtils.showOptionDialog(
                    context = requireContext(),
                    fragment = this@HealthyLifeWelcomeFragment,
                    message = resources.getString(R.string.no_eres_identificada_message),
                    title = resources.getString(R.string.no_eres_identificada),
                    subtitle = getString(R.string.no_eres_identificada_subtitle),
                    optionText = resources.getString(R.string.actualizar_datos),
                    noButtonText = getString(R.string.intentar_mas_tarde),
                    onButton1Clicked = {
                        shouldNavigateBack = false
                        findNavController()
                            .navigate(R.id.option_action_healthyLifeWelcomeFragment_to_updateUserFragment)
                    },
                    dismissDialog = {
                        context?.let { CollectionUtils.showToast(it, resources.getString(R.string.change_to_try)) }
                    }
                ).show()
            }
        }

        val sharedPref = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        // Written on every view creation, before the user taps anything.
        sharedPref.edit().putBoolean("showOnboardingHealthyLife", true).apply()

        // Hides the bottom navigation on each resume of the view lifecycle and shows it again when
        // the view is destroyed.
        BottomNavigationVisibilityUtil.setVisibility(
            viewLifecycleOwner.lifecycle,
            homeActivityViewModel,
            false
        )
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Leaves the screen once the prompt flow ended without the update option.
        if (shouldNavigateBack) {
            findNavController().popBackStack()
        }
    }
}
