/*
 * Shows the wallet help center list: data binding inflates the view, a pageview event is logged,
 * and a HelpCenterAdapter is filled from WalletHelpViewModel LiveData. Loading starts in
 * onViewCreated, after the observers exist. The progress bar follows isLoading and the adapter's
 * Success state, and an error shows an alert that closes the host activity. onResume hides the
 * WalletActivity overlay.
 */
package com.syverio.appcompania.views.wallet.fragment.help_center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.wallet.WalletHelpViewModel
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import kotlinx.coroutines.launch
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.FragmentWalletHelpBinding
import unnamed.HelpCenterAdapter

class WalletHelpFragment : BaseFragment() {

    private lateinit var binding: FragmentWalletHelpBinding

    private var adapter = HelpCenterAdapter()

    private val viewModel: WalletHelpViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_wallet_help, container, false)

        // Forces creation of the lazily provided view model
        this.viewModel

        this.binding.apply {
            this.executePendingBindings()
        }

        val name = getString(R.string.analytics_screen_name_flow_help_center)
        val flow = getString(R.string.analytics_screen_name_flow_help_center)
        val previoussceen =
            getString(R.string.analytics_screen_name_wallet)
        // The bundle holds the event name, screen name, previous screen and flow, and it is passed
        // as both the first and last argument to logEvent.
        val bundle = bundleOf(
            "event_name" to "pageview",
            "screen_name" to name
        )
        bundle.putString("previous_screen", previoussceen)
        bundle.putString("flow", flow)
        AnalyticsLogger.logEvent(
            bundle,
            "tuya",
            "DemoWallet",
            requireContext(),
            "pageview",
            bundle
        )

        this.binding.helpRecyclerView.adapter = adapter


        // A Success state from the adapter hides the progress bar. Every other state is ignored,
        // so the bar stays under isLoading's control.
        adapter.state.observe(viewLifecycleOwner) { state ->

            when (state) {
                is OrderState.Success -> {
                    initLoadingPage()
                }

                else -> {}
            }
        }

        viewModel.selectedHelpItem.observe(viewLifecycleOwner) {


            // Null or empty selections are skipped, so onClickPlay only gets a non-empty value,
            // always with 0 as its first argument.
            if (!it.isNullOrEmpty()) {

                viewModel.onClickPlay(0, it)
            }

        }

        viewModel.helpCenterItems.observe(viewLifecycleOwner) { isOpen ->

            isOpen?.let {
                adapter.submitList(it)
            }
        }

        viewModel.isLoading.observe(viewLifecycleOwner) {

            binding.pbLoad.isVisible = it
        }

        viewModel.isError.observe(viewLifecycleOwner) {

            // Only true raises the alert. Its callback finishes the host activity, which closes
            // the whole wallet screen, not just this fragment.
            if (it) {

                requireActivity().showAlertError(
                    message = getString(R.string.text_wallet_error_faq)
                ) {

                    requireActivity().finish()
                }

            }
        }

        // This lets LiveData expressions in the layout update, tied to the view lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner


        return binding.root
    }

    override fun onResume() {
        // The cast needs a WalletActivity host and throws otherwise. Hiding the overlay here
        // undoes the one WalletHowFragment turns on.
        super.onResume()

        (activity as WalletActivity).setOverlayVisible(false)

    }

    private fun initLoadingPage() {
        binding.pbLoad.isVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModelResult = viewModel
        // Loading runs in the view model's scope, so destroying this view does not cancel it. The
        // observers from onCreateView are already registered.
        viewModelResult.viewModelScope.launch { viewModelResult.loadHelpCenter() }
    }
}
