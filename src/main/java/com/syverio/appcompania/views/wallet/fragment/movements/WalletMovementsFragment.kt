/*
 * Shows the wallet movements screen, with a balance card and a list of movements. onCreate builds
 * a MovementsRequest from stored identification, the user id and the profile, and asks the view
 * model to fetch movements only when app tokens exist. onCreateView inflates the binding and
 * observes the view model's LiveData to drive the progress bar, error dialogs, card colour,
 * balance text and switch visibility. It also wires the RecyclerView to the view model's
 * movementsPage adapter. The fields isFirstLoad and isInitialized are shared between the isLoading
 * observer and the switch listener, and together decide when that observer may hide the progress
 * bar.
 */
package com.syverio.appcompania.views.wallet.fragment.movements

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletMovementsViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import kotlinx.coroutines.launch
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.BundleBuilder
import unnamed.FragmentWalletMovementsBinding
import unnamed.IdentificationData
import unnamed.MovementsRequest
import unnamed.SharedPreferenceUtils
import unnamed.trackAnalyticsEvent

/**
 * WalletMovementsFragment
 *
 * Fragment encargado de mostrar el listado de movimientos del usuario y su tarjeta virtual.
 */

class WalletMovementsFragment :
    BaseFragment() {

    companion object {
        /**
         * Passed as the argument of the navigation action that opens the recharge dialog.
         */
        const val INITIAL_STATE = 0
    }

    private val viewModel: WalletMovementsViewModel by viewModels()

    private var balanceText: String = "$ ***"

    /**
     * Becomes true only after the show-balance switch first changes, and stays true for the rest
     * of the fragment's life.
     */
    private var isInitialized = false
    /**
     * Set true by the first isLoading true value and reset to false in onCreateView, so each new
     * view shows the progress bar again on its first load.
     */
    private var isFirstLoad = false

    private lateinit var binding: FragmentWalletMovementsBinding

    /**************************************************************************
    *                              LIFECYCLE
    **************************************************************************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val model = viewModel
        // Raised before any fetch starts, so the progress bar shows as soon as the view's
        // observers attach; it is cleared below when there are no tokens.
        model.isLoadingBalance.value = true

        val identification = SharedPreferenceUtils.getUserIdentification(model.context)
        val tokens = SharedPreferenceUtils.getAppTokens(model.context, 1)

        // The !! operators here and on the user id make a stored profile with a customerId, and a
        // stored user id, preconditions of opening this screen; either being null throws in
        // onCreate.
        val customerId = model.getUserProfile()?.customerId!!
        // Falls back to the alternate account number, and to "0" when neither is set
        val accountNumber = model.getUserProfile()?.accountNumber
            ?: model.getUserProfile()?.alternateAccountNumber

        // Missing identification is sent as empty type and number strings rather than null.
        val request = MovementsRequest(
            model.origin,
            SharedPreferenceUtils.getUserId(model.context)!!,
            customerId,
            accountNumber ?: "0",
            IdentificationData(
                identification?.type ?: "",
                identification?.number ?: ""
            )
        )

        if (tokens != null) {
            // The fetch runs in a coroutine on the view model, and its results reach the view only
            // through the LiveData observed in onCreateView.
            model.launch {
                model.getMovements(tokens, request)
            }
        } else {
            // Without tokens no request is made, so the loading flag is cleared here; otherwise
            // the progress bar would stay visible.
            model.isLoadingBalance.postValue(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_wallet_movements,
            container,
            false
        )

        // Observing with viewLifecycleOwner detaches these callbacks when the view is destroyed,
        // while the fetch started in onCreate can outlive it.
        viewModel.isLoadingBalance.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading == true) {
                showLoading()
            } else {
                dismissLoading()
            }
        }

        // Only true opens the dialog; false and null are ignored.
        viewModel.hasError.observe(viewLifecycleOwner) { hasError ->
            if (hasError == true) {
                showErrorDialog()
            }
        }

        viewModel.isVisible.observe(viewLifecycleOwner) { isVisible ->
            if (isVisible == true) {
                binding.layoutBalance.layoutCardWhite.visibility = View.VISIBLE
                binding.layoutBalance.layoutCardColor.visibility = View.GONE
                binding.cardWallet.setCardBackgroundColor(

                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_white
                    )

                )
            } else {
                binding.layoutBalance.layoutCardWhite.visibility = View.GONE
                binding.layoutBalance.layoutCardColor.visibility = View.VISIBLE
                binding.cardWallet.setCardBackgroundColor(
                   ContextCompat.getColor(
                       requireContext(),
                       R.color.color_primary
                   )
                )
            }
        }

        viewModel.amountText.observe(viewLifecycleOwner) { amountText ->

            setBalanceText(amountText)

        }

        // For example, true arriving while isFirstLoad is false sets the flag and shows progress.
        // A later false hides progress only once the switch has been toggled (isInitialized).
        // Before that, the progress bar is left as isLoadingBalance set it.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->

            when{

                isLoading == true && !isFirstLoad ->{

                    isFirstLoad = true

                    showLoading()

                }

                (isLoading == false && isFirstLoad && isInitialized) ->{

                    dismissLoading()

                }

            }

        }

        viewModel.hasBalance.observe(viewLifecycleOwner) { hasBalance ->
            if (hasBalance) {
                binding.layoutBalance.switchShowBalance.visibility = View.VISIBLE
            } else {

                // With no balance, the card is collapsed to zero height and the list and switch
                // are hidden.
                binding.cardWallet.layoutParams.height = 0

                binding.rvMovements.visibility = View.GONE

                binding.layoutBalance.switchShowBalance.visibility = View.GONE

            }
        }

        // A false value hides the switch and opens the error dialog; true changes nothing.
        viewModel.isEnabled.observe(viewLifecycleOwner){ hasService ->

            if(!hasService){
                binding.layoutBalance.switchShowBalance.visibility = View.GONE
                showTransactionsErrorDialog()
            }

        }

        binding.viewModel = viewModel

        binding.rvMovements.setHasFixedSize(true)

        binding.rvMovements.layoutManager = LinearLayoutManager(context)

        // The adapter belongs to the view model, so it outlives this view and is reattached each
        // time onCreateView runs.
        binding.rvMovements.adapter = viewModel.movementsPage

        binding.layoutBalance.layoutOptions.visibility = View.GONE



        //Analytics
        val analyticsContext = requireContext()
        val screenName = getString(R.string.analytics_screen_name_flow_movements)
        // Same string resource as screenName, so both bundle fields carry the same value.
        val flow = getString(R.string.analytics_screen_name_flow_movements)
        val previousScreen = getString(R.string.analytics_screen_name_wallet)

        val analyticsBundle = BundleBuilder.create("event_name", "pageview", "screen_name", screenName)
        analyticsBundle.putString("previous_screen", previousScreen)
        analyticsBundle.putString("flow", flow)
        AnalyticsLogger.logEvent(analyticsBundle, "tuya", "SampleWallet", analyticsContext, "pageview", analyticsBundle)

        // Data binding expressions that read viewModel LiveData update only once a lifecycle owner
        // is set.
        binding.lifecycleOwner = viewLifecycleOwner

        // LiveData delivers to these observers only after the view reaches STARTED, so this reset
        // happens before the first isLoading value arrives.
        isFirstLoad = false

        // While the switch is unchecked the balance starts masked; a later amountText value
        // replaces this text.
        if (!binding.layoutBalance.switchShowBalance.isChecked) {

            setBalanceText("$ ***")

        }

        binding.layoutBalance.btnRecharge.setOnClickListener { v ->

            trackFlowClick(v?.contentDescription.toString())

            // The only branch matches the button itself, so every click navigates.
            when(v?.id){

                (binding.layoutBalance.btnRecharge.id) -> {

                    // Uses the activity's nav host, unlike the my-card button, which resolves the
                    // controller from binding.root.
                    requireActivity().findNavController(R.id.navWalletContainerFragment).run {

                        navigate(
                            WalletMovementsFragmentDirections.actionNavigationWalletMovementsToWalletRechargeDialog(
                                INITIAL_STATE
                            )
                        )

                    }
                }

            }

        }

        // The tracked label is the content description of the radio button that matches the new
        // state. Any exception while finding it, such as the view not being present, yields an
        // empty label.
        binding.layoutBalance.switchShowBalance.setOnCheckedChangeListener { _, isChecked ->

            trackFlowClick(
                try {
                    val checkedId = if (isChecked) R.id.rb_showCard else R.id.rb_hideCard
                    requireActivity().findViewById<RadioButton>(checkedId)
                        .contentDescription.toString()
                } catch (e: Exception) {
                    ""
                }
            )

            // The view model stores the masked choice; the balance text then changes through the
            // amountText observer, not here.
            viewModel.updateMaskedPreference(isChecked)

            isInitialized = true
        }

        binding.layoutBalance.btnMyCard.setOnClickListener { v ->

            trackFlowClick(v?.contentDescription.toString())

            when(v?.id){

                (binding.layoutBalance.btnMyCard.id) -> {

                    binding.root.findNavController().navigate(WalletMovementsFragmentDirections.actionNavigationWalletMovementsToNavigationWalletMyCardFragment())

                }

            }

        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setOverlayVisible(true)
        (activity as WalletActivity).dismissDialog()
    }

    /**************************************************************************
     *                              FUNCTIONS
     **************************************************************************/

    private fun trackFlowClick(screen: String) {

        // Logs a click under the movements flow, using the same resource as both screen name and
        // flow, with the given label as the clicked element.
        requireContext().trackAnalyticsEvent(
            getString(R.string.analytics_screen_name_flow_movements),
            getString(R.string.analytics_screen_name_flow_movements),
            screen,
            getString(R.string.analytics_firebase_click)
        )
    }


    private fun showWhiteCard() {
        binding.layoutBalance.layoutCardWhite.visibility = View.VISIBLE
        binding.layoutBalance.layoutCardColor.visibility = View.GONE
        context?.let {
            ContextCompat.getColor(
                it,
                R.color.color_white
            )
        }?.let { color ->
            binding.cardWallet.setCardBackgroundColor(color)
        }
    }

    private fun setBalanceText(amount:String) {

        binding.layoutBalance.tvBalance.text = amount

    }

    private fun showLoading() { binding.progress.visibility = View.VISIBLE }

    private fun dismissLoading() { binding.progress.visibility = View.GONE }

    /**
     * Both error helpers call the same shared dialog function with the nullable context.
     */
    private fun showErrorDialog() = unnamed.showErrorDialog(context)

    private fun showTransactionsErrorDialog() = unnamed.showErrorDialog(context)

}
