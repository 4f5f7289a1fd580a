/*
 * Shows the wallet screen for either the cash-out flow or the payment-code flow, chosen by the
 * type in the navigation arguments. onCreate gets a view model scoped to the fragment.
 * onCreateView inflates the data-binding layout, sets texts, icon, visibility and analytics for
 * the chosen type, and wires the action button to viewModel.cashOut. It also starts the balance
 * load and hides loading when response or user data arrives. onResume hides the host activity's
 * overlay.
 */
package com.syverio.appcompania.views.wallet.fragment.cashout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.syverio.appcompania.R
import com.syverio.appcompania.models.wallet.CashoutType
import com.syverio.appcompania.views.wallet.activity.WalletActivity

import unnamed.AnalyticsLogger
import unnamed.BundleBuilder
import unnamed.CashoutArgs
import unnamed.FragmentWalletCashoutBinding
import unnamed.WalletCashoutViewModel

class WalletCashoutFragment: Fragment() {
    /**
     * CashoutArgs is read from the fragment's arguments the first time value is accessed.
     */
    private val argsLazy: NavArgsLazy<CashoutArgs> =
        navArgs<CashoutArgs>()

    private lateinit var viewModel: WalletCashoutViewModel
    private lateinit var binding: FragmentWalletCashoutBinding
    private var menuTitle: String = ""
    private var flowName: String = ""

    private lateinit var dialog: AlertDialog
    /**
     * This belongs to the fragment, not its view, so it stays true when the view is rebuilt from
     * the back stack.
     */
    private var initialized: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, the view model survives view recreation and is shared with the
        // binding below.
        viewModel = ViewModelProvider(this).get(WalletCashoutViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet_cashout, container, false)
        binding.viewModel = viewModel

        // In both branches the title, origin, pageview and analytics flow are set. Only CASHOUT
        // shows cashoutInfo; PAYMENT_CODE leaves its visibility as the layout defines it and shows
        // paymentCodeButton.
        when (argsLazy.value.type) {
            CashoutType.CASHOUT -> {
                // postValue delivers the origin on the main thread later, not before the next line
                // runs.
                viewModel.origin.postValue("retiro")
                menuTitle = getString(R.string.text_wallet_menu_cashout)
                sendPageView(getString(R.string.analytics_screen_name_take_out_money), getString(R.string.analytics_flow_take_out_money))
                binding.cashoutInfo.visibility = View.VISIBLE
                binding.descriptionText.text = getString(R.string.text_wallet_cashout_1)
               viewModel.analyticsFlow = getString(R.string.analytics_flow_retirar_plata)
                binding.paymentCodeButton.visibility = View.GONE
                binding.typeIcon.setImageResource(R.drawable.ic_cashout)
            }
            CashoutType.PAYMENT_CODE -> {
                viewModel.origin.postValue("pcodigo")
                menuTitle = getString(R.string.text_wallet_menu_pay_code)
                sendPageView(getString(R.string.analytics_screen_name_generate_pin_online_payment), getString(R.string.analytics_flow_generate_pin))
                binding.descriptionText.text = getString(R.string.text_wallet_cashout_description)
                viewModel.analyticsFlow = getString(R.string.analytics_flow_generar_pin)
                binding.paymentCodeButton.visibility = View.VISIBLE
                binding.typeIcon.setImageResource(R.drawable.ic_pin_payment)
            }
        }

        binding.actionButton.setOnClickListener {
            viewModel.cashOut()
        }

        binding.paymentCodeButton.setOnClickListener {

        }
        // Load the balance only the first time the view is created
        if (!initialized) {
            initialized = true
            viewModel.loadBalance()
        }
        binding.titleText.text = menuTitle
        // The callback is tied to the view's lifecycle, so it is removed with the view and
        // replaces default back handling with navigateUp.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            val navigation = findNavController()
            navigation.navigateUp()
        }

        // Observing with viewLifecycleOwner keeps a rebuilt view from adding a second live
        // observer.
        viewModel.response.observe(viewLifecycleOwner) { response ->
            viewModel.hideLoading()
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->

        }

        viewModel.user.observe(viewLifecycleOwner) { user ->
            viewModel.hideLoading()
        }
        // Binding expressions can observe the view model's LiveData only once a lifecycle owner is
        // set.
        binding.setLifecycleOwner(viewLifecycleOwner)

        return binding.root
    }

    private fun sendPageView(screenName: String, flow: String) {
        val context = requireContext()
        // The wallet screen is always logged as the previous screen, whichever flow is shown.
        val previousScreen = getString(R.string.analytics_screen_name_wallet)
        val bundle = BundleBuilder.build(
            "event_name", "pageview",
            "screen_name", screenName
        )
        bundle.putString("previous_screen", previousScreen)
        bundle.putString("flow", flow)
        AnalyticsLogger.logEvent(bundle, "tuya", "SampleWallet", context, "pageview", bundle)
    }

    /**
     * It maps menuTitle back to a screen name and sets flowName as a side effect. If menuTitle
     * matches neither menu string, it returns an empty string and leaves flowName unchanged.
     */
    private fun resolveScreenName(): String {
        var screen = ""
        if (menuTitle == getString(R.string.text_wallet_menu_cashout) ) {
            screen = getString(R.string.analytics_screen_name_take_out_money)
            flowName = getString(R.string.analytics_flow_take_out_money)
        } else if (menuTitle == getString(R.string.text_wallet_menu_pay_code)) {
            screen = getString(R.string.analytics_screen_name_generate_pin_online_payment)
            flowName = getString(R.string.analytics_flow_generate_pin)
        }
        return screen
    }

    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setOverlayVisible(false)
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
