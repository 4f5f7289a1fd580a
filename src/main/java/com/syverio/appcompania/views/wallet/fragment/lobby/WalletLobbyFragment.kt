/*
 * Drives the wallet lobby screen. onCreateView builds the binding, wires each button to an
 * analytics event plus a navigation action, and sets up the balance toggle. onViewCreated connects
 * view-model LiveData to the hosting WalletActivity and acts on any pending deep redirect. The
 * toggle's change listener, its touch listener and resetToggle share two flags so that unchecks
 * made by code do not erase the wallet. onResume launches refresh coroutines in the view model's
 * scope, and onPause clears the adapter items, readiness and dialog target, so each resume starts
 * from an unready state.
 */
package com.syverio.appcompania.views.wallet.fragment.lobby

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.models.wallet.CashoutType
import com.syverio.appcompania.models.wallet.WalletTextButtonSendMoneyModel
import com.syverio.appcompania.viewmodels.wallet.WalletLobbyViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.Analytics
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.BundleBuilder
import unnamed.DialogWalletPayQrStartFlowBinding
import unnamed.FragmentWalletLobbyBinding
import unnamed.WalletAdapter
import unnamed.WalletLobbyFragmentDirections
import unnamed.loadLobbyOnWorker
import unnamed.refreshLastConnection
import unnamed.refreshLobbyMessages
import unnamed.refreshLobbyOptions
import unnamed.refreshWalletState

/**
 * Must be hosted in a WalletActivity, since several members cast activity to it directly and that
 * cast throws otherwise.
 */
class WalletLobbyFragment : BaseFragment() {

    private lateinit var binding: FragmentWalletLobbyBinding

    val viewModelValue: WalletLobbyViewModel by viewModels()

    /**
     * Resolved through the parent fragment's activity on first use, which is inside the LiveData
     * observers, so the fragment needs a parent fragment by the time those observers fire.
     */
    private val walletActivity by lazy {
        parentFragment?.requireActivity() as WalletActivity
    }

    /**
     * Created once per fragment instance, so the same adapter is reattached to the list each time
     * the view is recreated.
     */
    private val adapter = WalletAdapter()

    private var maskedBalance: String = "***"
    /**
     * Set by resetToggle just before it unchecks the toggle, so the change listener treats that
     * uncheck as made by code.
     */
    private var hasPendingToggle: Boolean = false
    /**
     * True only after a touch on the toggle, so changes made by code without a preceding touch are
     * ignored by the change listener.
     */
    private var isToggleReady: Boolean = false

    /**
     * Per fragment instance: the first created view logs a page view with a fixed previous screen,
     * and later views log previousScreen.
     */
    private var isFirstVisit = true
    private var previousScreen = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentWalletLobbyBinding.inflate(inflater, container, false)
        binding.viewModel = viewModelValue
        // Each new view starts unready, so a checked state set by code below is not treated as the
        // user's change.
        isToggleReady = false
        (activity as WalletActivity).enableBackNavigation = true
        (activity as WalletActivity).showToolbar = true
        // The change listener is attached only further down, so checking the toggle here triggers
        // no navigation. Clearing allowRefresh makes the wallet query run once rather than on
        // every view recreation.
        if ((activity as WalletActivity).allowRefresh) {
            binding.content.toggle.isChecked = true
            (activity as WalletActivity).allowRefresh = false
            viewModelValue.queryWallet(true)
        }
        // An unchecked toggle shows the masked amount, rendered as "$ ***" by setBalanceText.
        if (!binding.content.toggle.isChecked) setBalanceText("***")
        adapter.items.observe(
            viewLifecycleOwner,
            viewModelValue.lazyModel.value as Observer<List<UIWalletOption?>?>
        )
        // Starts empty; the list is filled later by the items observer set up in onViewCreated.
        adapter.submitList(listOf())
        binding.optionsList.adapter = adapter
        binding.content.payQrButton.setOnClickListener {
            // The element name joins the QR label and the view model's title with "_".
            trackClick(getString(R.string.analytics_button_qr) + "_" + viewModelValue.title)
            findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletQrPaymentNavigation())
        }
        binding.content.sendMoneyButton.setOnClickListener {
            trackClick(getString(R.string.analytics_element_button_enviar_plata))
            // For this title an extra wallet event is logged, and the when below then opens the
            // send-money dialog instead of navigating.
            if (viewModelValue.title == getString(R.string.analytics_prender_aqui)) {
                Analytics.trackEventWallet(
                    this,
                    getString(R.string.analytics_screen_name_wallet),
                    Pair(
                        getString(R.string.title),
                        "${getString(R.string.analytics_prender_aqui)}_${
                            getString(
                                R.string.analytics_element_button_enviar_plata
                            )
                        }"
                    ),
                    Pair(
                        getString(R.string.analytics_firebase_subscan),
                        getString(R.string.analytics_button_invitar_contactos)
                    ),
                    Pair(getString(R.string.analytics_firebase_flow), "")
                )
            }
            // The title string picks the action: the code title opens cashout with PAYMENT_CODE,
            // the prender aqui title opens the send-money dialog, and any other title opens send
            // money, with a model of three empty strings when sendMoneyButton is null.
            when (viewModelValue.title) {
                getString(R.string.analytics_button_code) -> {
                    val cashout = CashoutType.PAYMENT_CODE
                    findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletCashoutFragment(cashout))
                }
                getString(R.string.analytics_prender_aqui) -> {
                    showPayDialog(false)
                }
                else -> {
                    // Cleared so that the next send-money dialog falls back to its default
                    // description, because showPayDialog reads selectedDescription first.
                    viewModelValue.selectedDescription = null
                    findNavController().navigate(
                        WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletSendMoneyFragment(
                            viewModelValue.sendMoneyButton ?: WalletTextButtonSendMoneyModel("", "", "")
                        )
                    )
                }
            }
        }
        binding.moreButton.setOnClickListener {
            trackClick(getString(R.string.analytics_element_button_pasar_plata))
            findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletTransferFragment())
        }
        binding.content.historyButton.setOnClickListener {
            val remainingText = it.context.getString(R.string.remaining_text)
            // The label text is removed from the view model's remaining text, leaving the amount
            // that follows it. A null remainingText becomes the literal "null" through toString.
            trackClick(getString(R.string.analytics_button_ver_historial) + "_" + getString(R.string.analytics_button_cupo_restante) + "$" + viewModelValue.remainingText?.replace(remainingText, "").toString())
            findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletMovementsFragment())
        }
        // A change counts as the user's only when the toggle was touched and no reset is pending.
        // Checking it navigates to the start flow, while unchecking it stops loading, erases the
        // wallet and blocks the next refresh.
        binding.content.toggle.setOnCheckedChangeListener { _, checked ->
            if (!hasPendingToggle && isToggleReady){
                if (checked) findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletStartFragment())
                else {
                    viewModelValue.isLoading.value = false
                    viewModelValue.eraseWallet()
                    walletActivity.allowRefresh = false
                }
            } else {
                // An uncheck made by resetToggle arrives here with hasPendingToggle set. It is
                // consumed once without erasing the wallet, and both flags are cleared so later
                // changes are ignored until the toggle is touched again.
                if (!isToggleReady) return@setOnCheckedChangeListener
                hasPendingToggle = false
                isToggleReady = false
            }
        }
        // A touch on the toggle readies it, so that the change it makes counts as the user's.
        binding.content.toggle.setOnTouchListener { _, _ -> isToggleReady = true; false }
        // Registered with the view lifecycle, so the callback is removed along with the view. It
        // pops the child fragment back stack when that stack has entries and otherwise finishes
        // the activity.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            val fragmentCount = childFragmentManager.backStackEntryCount
            if (fragmentCount > 0) childFragmentManager.popBackStack()
            else requireActivity().finish()
        }

        // Required so that binding expressions observing LiveData update while the view is alive.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // Nulling the adapter items and marking the model unready means the lobby reloads its
        // state on the next resume.
        adapter.items.value = null
        viewModelValue.isReady.value = false
        // Drops the dialog target set by the send-money accept button, so it does not survive a
        // pause.
        viewModelValue.selectedDialog = null
    }

    override fun onResume() {
        super.onResume()
        (activity as WalletActivity).setOverlayVisible(true)
        // The three refreshes run as separate coroutines in the view model's scope, so they can
        // finish in any order.
        viewModelValue.viewModelScope.launch { refreshWalletState(viewModel = viewModelValue) }
        viewModelValue.viewModelScope.launch { refreshLastConnection(viewModel = viewModelValue) }
        viewModelValue.viewModelScope.launch { refreshLobbyOptions(viewModel = viewModelValue) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewModelValue) {
            isNetworkError.observe(viewLifecycleOwner) {
                walletActivity.setServicesAlert(it)
            }
            walletQueryResult.observe(viewLifecycleOwner) {
                walletActivity.setServicesWallet(it)
            }
            // Traced case: if the toggle was ready, resetToggle sets the pending flag and unchecks
            // it, and the listener clears both flags. Setting isChecked back to true then reaches
            // the listener with neither flag set and returns, so no navigation happens.
            errors.observe(viewLifecycleOwner) {
                context?.let {
                    resetToggle()
                    if (walletActivity.allowRefresh) {
                        binding.content.toggle.isChecked = true
                        walletActivity.allowRefresh = false
                        // Shows the masked card rather than a balance once the toggle is restored
                        // after an error.
                        showDefaultCard()
                    }
                }
            }
            isLoading.observe(viewLifecycleOwner) {
                walletActivity.setLoading(it)
            }
            // Any progress emission, true or false, resets the card to its masked default.
            isProgressVisible.observe(viewLifecycleOwner) {
                showDefaultCard()
            }
            items.observe(viewLifecycleOwner) {
                adapter.submitList(it)
            }
            isServerError.observe(viewLifecycleOwner) {
                walletActivity.setServicesWallet(it)
            }
            isReady.observe(viewLifecycleOwner) {
                walletActivity.setOverlayVisible(false)
            }
            lastConnection.observe(viewLifecycleOwner) {
                // Copies the last connection value onto the activity for its own use.
                walletActivity.elapsedRealtime = it
            }
            viewModelValue.viewModelScope.launch {
                viewModelValue.refreshLobbyMessages()
            }
            context?.let {
                binding.cashRegisterImage.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.ic_pay_cash_register))
                binding.moreButton.visibility = View.GONE
            }
            // The flag lives on WalletActivity itself, not on an instance, so the lobby is loaded
            // on a background dispatcher once. Later creations read the last screen name instead.
            if (WalletActivity.isFirstLaunch) {
                viewModelValue.viewModelScope.launch(Dispatchers.Default) { viewModelValue.loadLobbyOnWorker() }
                WalletActivity.isFirstLaunch = false
            } else {
                previousScreen = WalletActivity.lastScreenName
            }

            // If this instance handled the first launch, previousScreen is still empty when a
            // later view of the same instance logs its page view.
            if (isFirstVisit) {
                val screen = getString(R.string.analytics_screen_name_confirmation_code)
                trackPageView(screen)
                isFirstVisit = false
            } else {
                trackPageView(previousScreen)
            }

            val activity = (activity as? WalletActivity)
            activity?.let {
                var value = ""
                // A redirect of the form "recargar_plata|<value>" keeps the text after the first
                // bar as the reload value. For example "Recargar_Plata|abc" gives value "abc",
                // because the split runs on the original text. The redirect is then rewritten so
                // it can be compared with the resources below.
                if (it.deepRedirect?.lowercase(Locale.ROOT)?.contains("recargar_plata|") == true) {
                    value = it.deepRedirect?.split('|')?.get(1).toString()
                    it.deepRedirect = "recargar_plata"
                }
                // Each matching branch first unchecks the toggle through resetToggle and then
                // opens its destination. The wallet_reload entry and any unmatched redirect do
                // nothing.
                when (it.deepRedirect) {
                    resources.getString(R.string.functionality_wallet_send) -> {
                        resetToggle()
                        findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletSendMoneyFragment(viewModelValue.sendMoneyButton ?: WalletTextButtonSendMoneyModel("", "", "")))
                    }
                    resources.getString(R.string.functionality_wallet_help) -> {
                        resetToggle()
                        findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletHelpFragment())
                    }
                    resources.getString(R.string.functionality_wallet_transactions) -> {
                        resetToggle()
                        findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletMovementsFragment())
                    }
                    resources.getString(R.string.functionality_wallet_pay_code) -> {
                        resetToggle()
                        val cashout = CashoutType.PAYMENT_CODE
                        findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletCashoutFragment(cashout))
                    }
                    resources.getString(R.string.functionality_wallet_with_draw) -> {
                        resetToggle()
                        val cashout = CashoutType.CASHOUT
                        findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletCashoutFragment(cashout))
                    }
                    resources.getString(R.string.functionality_wallet_web_view) -> {
                        resetToggle()
                        // When the redirect URL is null, openWebView launches nothing.
                        openWebView(it.deepRedirectWebViewUrl, "")
                    }
                    resources.getString(R.string.functionality_wallet_qr) -> {
                        resetToggle()
                        findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletQrPaymentNavigation())
                    }
                    resources.getString(R.string.functionality_wallet_reload) -> {
                        resetToggle()
                        findNavController().navigate(WalletLobbyFragmentDirections.actionWalletLobbyFragmentToWalletReloadBalanceFragment(value))
                    }
                    resources.getString(R.string.functionality_wallet_wallet_reload) -> {
                    }
                }
                // Cleared after handling so that a recreated view does not redirect again.
                it.deepRedirect = null
            }
        }
    }

    private fun resetToggle() {
        // Only when the toggle is ready: flag the pending change and uncheck it
        if (isToggleReady) {
            // The flag must be set before isChecked changes, because the change listener runs
            // synchronously inside that assignment.
            hasPendingToggle = true
            (activity as WalletActivity).showBackButton = true
            binding.content.toggle.isChecked = false
        }
    }

    private fun setBalanceText(value: String) {
        // The value is prefixed with "$ ", so "***" is shown as "$ ***".
        binding.content.balanceText.text = "\$ " + value
    }

    /**
     * The masked view is shown and the balance group hidden. The card colour is set only while a
     * context is attached.
     */
    private fun showDefaultCard() {
        binding.content.maskedBalanceView.apply {
            visibility = View.VISIBLE
        }
        binding.content.balanceGroup.visibility = View.GONE
        context?.let {
            binding.cashRegisterCard.setCardBackgroundColor(ContextCompat.getColor(it, R.color.color_white))
        }
    }

    /**
     * With isPayQR false, the dialog shows the send-money text (selectedDescription, or the
     * default), hides the secondary button, and on accept records SEND_MONEY and requests the push
     * token. With isPayQR true, it shows selectedNumber or the QR text, and on accept logs an
     * event and navigates to nav_graph_more. The local binding shadows the fragment's binding.
     */
    fun showPayDialog(isPayQR: Boolean){
        var value = ""
        value = if (!isPayQR) {
            getString(R.string.text_wallet_dialog_send_money_description)
        } else {
            getString(R.string.text_wallet_dialog_pay_qr_description)
        }
        val layoutInflaterAndroid = LayoutInflater.from(requireContext())
        val binding = DialogWalletPayQrStartFlowBinding.inflate(layoutInflaterAndroid)
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setView(binding.root)
        alertDialog.setTitle("")
        // Not cancelable, so only one of its three buttons closes it.
        alertDialog.setCancelable(false)
        val dialog = alertDialog.create()
        if (!isPayQR) {
            value = viewModelValue.selectedDescription ?: value
            binding.title.text = getString(R.string.analytics_flow_enviar_plata)
            binding.secondaryButton.visibility = View.GONE
            binding.acceptButton.text = getString(R.string.general_accept)
        } else {
            value = viewModelValue.selectedNumber ?: value
        }
        binding.description.text = value
        // A transparent window background lets the inflated layout supply the dialog's visible
        // shape.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        binding.acceptButton.setOnClickListener {
            if (!isPayQR) {
                viewModelValue.selectedDialog = WalletLobbyViewModel.down_info_target.SEND_MONEY
                viewModelValue.getGooglePayPushToken()
            } else {
                Analytics.trackEventWallet(
                    this,
                    getString(R.string.analytics_screen_name_wallet),
                    Pair(getString(R.string.analytics_firebase_flow), getString(R.string.analytics_flow_prender_tuya_code)),
                    Pair(getString(R.string.analytics_firebase_subscan),""))
                findNavController().navigate(R.id.nav_graph_more)
            }
            // Runs after either branch, so the dialog closes whether it navigated or only
            // requested the token.
            dialog.dismiss()
        }
        binding.cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        binding.secondaryButton.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Uses requireContext, so calling it while detached throws IllegalStateException.
     */
    private fun trackClick(element: String){
        Analytics.trackClick(
            context = requireContext(),
            screenName = getString(R.string.analytics_screen_name_wallet),
            flow = getString(R.string.analytics_firebase_exito_tuya_title),
            element = element,
            subScan = getString(R.string.analytics_firebase_click)
        )
    }

    /**
     * Logs the same event as trackClick, but it is public, so code outside the fragment can call
     * it.
     */
    fun trackElementClick(element: String){
        Analytics.trackClick(
            context = requireContext(),
            screenName = getString(R.string.analytics_screen_name_wallet),
            flow = getString(R.string.analytics_firebase_exito_tuya_title),
            element = element,
            subScan = getString(R.string.analytics_firebase_click)
        )
    }

    private fun trackPageView(previousScreen: String) {
        val context = requireContext()
        val screen = getString(R.string.analytics_screen_name_wallet)
        val flow = getString(R.string.analytics_firebase_exito_tuya_title)
        // The event carries event_name "pageview", the wallet screen name, the previous screen and
        // the flow title. The same bundle is passed to logEvent twice.
        val bundle = BundleBuilder.create("event_name", "pageview", "screen_name", screen)
        bundle.putString("previous_screen", previousScreen)
        bundle.putString("flow", flow)
        AnalyticsLogger.logEvent(bundle, "tuya", "SampleWallet", context, "pageview", bundle)
    }

    /**
     * With a null URL no intent is started. Otherwise the intent carries the URL, the title and
     * goBackFinish set to true.
     */
    private fun openWebView(url: String?, title: String?) {
        val intent = Intent(context, GenericWebViewActivity::class.java)
        url?.let {
            intent.putExtra("webview", it)
            intent.putExtra("title", title)
            intent.putExtra("goBackFinish", true)
            startActivity(intent)
        }
    }
}
