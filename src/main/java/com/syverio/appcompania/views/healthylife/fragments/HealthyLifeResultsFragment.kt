/*
 * Shows the healthy-life analysis results and sends the user either to a result detail screen or
 * into the shopping flow, depending on the stored delivery methods. onCreateView builds the
 * binding and view model, wires every click listener and observer, and sets up the analytics
 * helper that the other methods use. checkDeliveryMethodsAndNavigate either navigates straight to
 * shopping or prepares a fresh bottom menu and raises deliveryPrompt, and bottomResult handles
 * what that menu returns. Each navigation to shopping sets pendingNavigation first, so the next
 * onResume refreshes the view model once. onResume also reopens the menu when MainActivity's
 * currentTitle names a delivery option.
 */
package com.syverio.appcompania.views.healthylife.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.views.home.activities.MainActivity
import unnamed.BackHandler
import unnamed.BaseResultsFragment
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.LifecycleHelper as FieldFormatKt
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentHealthyLifeResultsBinding
import unnamed.GenderChangeObserver
import unnamed.HealthyLifeResultsViewModel
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.LoadingObserver
import unnamed.NavigationHelper
import unnamed.SharedPreferenceUtils
import unnamed.ResultsNavClick
import unnamed.ResultsBackClick
import unnamed.ResultsFilterClick
import unnamed.ResultsShareClick
import unnamed.ResultsInfoClick
import unnamed.ResultDetailDirections
import unnamed.ResultsToShoppingDirections

class HealthyLifeResultsFragment : BaseResultsFragment() {
    companion object{
        /**
         * Index of the first entry in an item's details list.
         */
        private const val DEFAULT_ZERO = 0
    }
    private lateinit var binding: FragmentHealthyLifeResultsBinding
    private lateinit var viewModel: HealthyLifeResultsViewModel
    /**
     * Set to true just before navigating to shopping, then read and cleared by the next onResume.
     */
    private var pendingNavigation = false
    /**
     * Stays true until the first onResume, so the initial resume never triggers a refresh.
     */
    private var firstResume = true
    /**
     * Assigned in onCreateView, so calling getFirebaseAnalytics earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalyticsHelper

    /**
     * position must be a valid index into viewModel.content.items. The detail screen gets the
     * 1-based number, so position 0 is passed as 1.
     */
    fun openResultDetail(position: Int) {
        getFirebaseAnalytics().logEvent("Resultados", "Analisis :: Vida Sana", viewModel.content.items?.get(position)?.title.toString(),"Click")
        val details = viewModel.content.items?.get(position)?.details
        // An empty detail list yields no detail image or text
        val url2 = if (details?.isEmpty() == true) null else details?.get(DEFAULT_ZERO)?.image?.url
        // Follows the same empty-list rule as url2.
        val text2 = if (details?.isEmpty() == true) null else details?.get(DEFAULT_ZERO)?.text
        // A missing image URL, code or alt text is passed as an empty string, while the detail URL
        // and text may be null.
        NavigationHelper.findNavController(this).navigate(
            ResultDetailDirections(
                viewModel.content.items?.get(position)?.image?.url ?: "",
                viewModel.content.items?.get(position)?.code ?: "",
                url2,
                text2,
                position + 1,
                viewModel.icons,
                viewModel.content.items?.get(position)?.image?.alt ?: "")
        )
    }

    /**
     * The back action only dismisses this handler itself.
     */
    private val backHandler = BackHandler(::onBackNoAction)

    private fun onBackNoAction() {
        backHandler.dismiss()
    }

    /**
     * Declared as var because checkDeliveryMethodsAndNavigate and onResume swap in new instances,
     * each routing its result to bottomResult.
     */
    private var bottomMenu = DialogFragmentWrapper(1) { result ->
        bottomResult(result)
    }

    /**
     * "MyShopping" leads to shopping, "" just closes the menu, and any other result is ignored.
     */
    private fun bottomResult(result: String) {
        when (result) {
            "MyShopping" -> {
                resetDeliveryPreference()
                // Any exception from dismiss is swallowed, so the flag and the navigation below
                // still run.
                try {
                    bottomMenu.dismiss()
                } catch (e: Exception){
                    // ignored
                }
                // Must be set before navigate so the return to this fragment refreshes the
                // results.
                pendingNavigation = true
                NavigationHelper.findNavController(this).navigate(ResultsToShoppingDirections())
            }
            "" -> {
                try {
                    bottomMenu.dismiss()
                } catch (e: Exception){
                    // ignored
                }
            }
        }
    }

    /**
     * Activity-scoped, so it is shared with the activity's other fragments, and it is handed to
     * observeHomeViewModel in onCreateView.
     */
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    /**
     * Example: with a saved address, and DataShowDeliveryMethod stored as false, this navigates
     * directly. If the flag was never written it defaults to true, so the menu path is taken.
     */
    fun checkDeliveryMethodsAndNavigate() {
        val methods = SharedPreferenceUtils.loadDeliveryMethods(viewModel.application)
        val shown = SharedPreferenceUtils.getPreferences(viewModel.application).getBoolean("DataShowDeliveryMethod", true)

        if (methods != null && !shown && (methods.address != null || methods.store != null)) {
            pendingNavigation = true
            resetDeliveryPreference()
            // The checkAddress flag is saved before leaving for shopping.
            SharedPreferenceUtils.saveFlag("checkAddress", true,
                requireContext()
            )
            NavigationHelper.findNavController(this).navigate(ResultsToShoppingDirections())
        } else {
            // This branch only builds a new menu and raises deliveryPrompt. The menu is shown by
            // whatever observes deliveryPrompt in onCreateView.
            bottomMenu = DialogFragmentWrapper(1) { result ->
                bottomResult(result)
            }
            bottomMenu.showOptions = true
            bottomMenu.selectedOption = ""
            viewModel.deliveryPrompt.setValue(true)
        }
    }
    /**
     * Writes nothing when no delivery methods are stored.
     */
    private fun resetDeliveryPreference() {
        if (SharedPreferenceUtils.loadDeliveryMethods(requireContext()) != null) {
            SharedPreferenceUtils.setDeliveryShown(requireContext(), false)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Must come before the logScreen call below, which reads this field through the getter.
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        getFirebaseAnalytics().logScreen("Resultados", "Informacion de grupo familiar", "Analisis :: Vida Sana")
        bottomMenu.showOptions = true
        binding = DataBindingUtil.inflate(inflater, com.syverio.appcompania.R.layout.fragment_healthy_life_results, container, false, null)
        // Scoped to this fragment, not shared with the activity.
        viewModel = ViewModelProvider(this).get(HealthyLifeResultsViewModel::class.java)
        binding.setViewModel(viewModel)
        //Top app navigation
        binding.toolbar.actionButton.setOnClickListener(ResultsNavClick(this, 0))
        binding.backButton.setOnClickListener(ResultsBackClick(this, 0))
        // All six section buttons start disabled, while the section cards below carry the
        // listeners.
        binding.firstSection.button.isEnabled = false
        binding.secondSection.button.isEnabled = false
        binding.thirdSection.button.isEnabled = false
        binding.fourthSection.button.isEnabled = false
        binding.fifthSection.button.isEnabled = false
        binding.sixthSection.button.isEnabled = false
        //Layout navigation
        binding.firstSection.card.setOnClickListener(ResultsNavClick(this, 1))
        binding.secondSection.card.setOnClickListener(ResultsFilterClick(this, 1))
        binding.thirdSection.card.setOnClickListener(ResultsShareClick(this, 0))
        binding.fourthSection.card.setOnClickListener(ResultsInfoClick(this, 19))
        binding.fifthSection.card.setOnClickListener(ResultsBackClick(this, 1))
        binding.sixthSection.card.setOnClickListener(ResultsNavClick(this, 2))

        binding.primaryButton.setOnClickListener(ResultsFilterClick(this, 2))
        binding.secondaryButton.setOnClickListener(ResultsShareClick(this, 1))
        binding.footer.card.setOnClickListener(ResultsFilterClick(this, 0))
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed.
        viewModel.deliveryPrompt.observe(viewLifecycleOwner, GenderChangeObserver(this, 26))
        viewModel.loadingState.observe(viewLifecycleOwner, LoadingObserver(this, 21))

        FieldFormatKt.observeHomeViewModel(viewLifecycleOwner.lifecycle, "lifecycle", homeActivityViewModel,
            "homeActivityViewModel", homeActivityViewModel, false)

        // Lets data-bound LiveData expressions in the layout update with the view lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The address and buy-and-collect titles preselect that option, while receive-order shows
        // the menu with none selected. Each branch clears currentTitle so the menu opens once per
        // title. Any other title gets a fresh menu that is not shown, unless the current one is open.
        when {
            (activity as MainActivity).currentTitle == getString(com.syverio.appcompania.R.string.deliverymethods_my_address_navigate) ||
                    (activity as MainActivity).currentTitle == getString(com.syverio.appcompania.R.string.deliverymethods_buy_and_collect_navigate) -> {
                bottomMenu.showOptions = true
                // The current title itself is passed as the option to preselect.
                bottomMenu.selectOption((activity as MainActivity).currentTitle)
                (activity as MainActivity).currentTitle = ""
                showDeliveryMethodsMenu()
            }
            (activity as MainActivity).currentTitle == getString(com.syverio.appcompania.R.string.deliverymethods_buy_recieve_order_navigate) ->{
                bottomMenu.showOptions = true
                bottomMenu.selectedOption = ""
                (activity as MainActivity).currentTitle = ""
                showDeliveryMethodsMenu()
            }
            else -> {
                // An already added menu is kept, so an open menu is not replaced.
                if (!bottomMenu.isAdded) {
                    bottomMenu = DialogFragmentWrapper(1) { result ->
                        bottomResult(result)
                    }
                    bottomMenu.showOptions = true
                    bottomMenu.selectedOption = ""
                }
            }
        }

        // Refresh only when coming back from a navigation started here, never on the first resume
        if (firstResume) {
            firstResume = false
        } else if (pendingNavigation) {
            viewModel.refresh()
        }
        // Cleared on every resume, so one navigation causes at most one refresh. A flag set before
        // the first resume is dropped.
        pendingNavigation = false
    }
    /**
     * Shown on the activity's fragment manager under a fixed tag.
     */
    fun showDeliveryMethodsMenu(){
        bottomMenu.show(requireActivity().supportFragmentManager, "HomeMyShoppingDeliveryMethodsBottomMenu")
    }
    fun getFirebaseAnalytics() = firebaseAnalytics
}
