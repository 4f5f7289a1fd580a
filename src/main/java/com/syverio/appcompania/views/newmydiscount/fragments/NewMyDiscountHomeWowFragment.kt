/*
 * Requests discounts for the "wow" home variant and hosts its Compose screen. During onCreate it
 * may request discounts through the view model's discounts manager, using a cache with a
 * configured TTL. The result goes to success and failure callbacks built around the view model.
 * When the view exists it binds the layout, tints the status bar, starts three view-model fetches
 * and sets the Compose content. The view model is scoped to the navigation graph, so fragments in
 * that graph share it.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.fragment.hiltNavGraphViewModels
import com.syverio.appcompania.R
import com.syverio.appcompania.databinding.FragmentNewMyDiscountHomeWowBinding
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.syverio.appcompania.views.newmydiscount.compose.NewMyDiscountHomeWowScreen
import kotlinx.coroutines.flow.update
import repository.mydiscount.RequestParamsDiscount
import unnamed.AppTheme
import unnamed.BaseFragment
import unnamed.CacheConfig
import unnamed.DiscountHeaders
import unnamed.Environment
import unnamed.MessageHelper
import unnamed.NetworkUtils
import unnamed.NoInternetError as NoConnectionError
import unnamed.CachedDiscountsFailureCallback as OnCachedDiscountsFailure
import unnamed.OnCachedDiscountsSuccess
import unnamed.DiscountsFailureCallback as OnGetDiscountsFailure
import unnamed.DiscountsSuccessCallback as OnGetDiscountsSuccess
import unnamed.ServiceError
import unnamed.SessionManager
import unnamed.failureOf
import java.util.UUID

class NewMyDiscountHomeWowFragment : BaseFragment(R.layout.fragment_new_my_discount_home_wow) {
    /**
     * Set in onViewCreated and cleared in onDestroyView, so the `!!` reads below hold only while
     * the view exists.
     */
    var binding : FragmentNewMyDiscountHomeWowBinding? =null

    private val viewModel: NewMyDiscountViewModel by hiltNavGraphViewModels(R.id.new_my_discount_nav_graph)

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val model = this.viewModel
        // The TTL is read once, before the branch, and is passed unchanged to the cached request.
        val ttlMinGetDiscount = model.configProvider.getConfig().ttlMinGetDiscount
        // Discounts are only requested here when the configured view type is "wow"
        if (model.configProvider.getConfig().viewType == "wow".trim()) {
            val discountsManager = model.discountsManager
            val onSuccessGetDiscounts = OnGetDiscountsSuccess(model)
            val onFailureGetDiscounts = OnGetDiscountsFailure(model)
            // The cache is configured before any request, including the offline path.
            discountsManager.repository.setupCache(CacheConfig(discountsManager.context))
            // Offline, no request is made and the failure callback gets a no-internet failure
            // straight away.
            if (!NetworkUtils.isConnected(discountsManager.context)) {
                onFailureGetDiscounts(failureOf(NoConnectionError))
            } else {
                val tokens = SessionManager.getAppTokens(discountsManager.context, 1)
                val session = SessionManager.getUserSession(discountsManager.context)
                // The app tokens and the user session are both required; if either is null, a
                // ServiceError failure is reported instead.
                if (tokens != null && session != null) {
                    // The second element of the customer pair is used as the customer id header.
                    val customerId = discountsManager.customerProvider.getCustomer().second
                    val storeId = discountsManager.storeProvider.getStoreId()
                    // A fresh random UUID is made per call, so each request carries its own
                    // request id.
                    val requestId = UUID.randomUUID().toString()
                    val headers = DiscountHeaders(storeId, customerId, requestId)
                    val params = RequestParamsDiscount(
                        Environment.PROD,
                        tokens.iaccessToken,
                        tokens.accessToken,
                        "exito",
                        session.documentId
                    )
                    // The cached-failure callback receives both the success and failure handlers,
                    // while the cached-success callback wraps only the success handler together
                    // with the manager.
                    discountsManager.repository.getDiscountCached(
                        params,
                        headers,
                        ttlMinGetDiscount,
                        OnCachedDiscountsSuccess(discountsManager, onSuccessGetDiscounts),
                        OnCachedDiscountsFailure(onSuccessGetDiscounts, onFailureGetDiscounts)
                    )
                } else {
                    onFailureGetDiscounts(failureOf(ServiceError(null, null)))
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
        // Clearing the root config result keeps a later view on the same shared view model from
        // starting with the old value.
        this.viewModel._myDiscountRootConfigResult.update { null }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentNewMyDiscountHomeWowBinding.bind(view)
        val categoryKeys = setOf("1", "Ref. Seleccionadas", "2", "3")

        val window = requireActivity().window
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_blue_my_discount)
        // These fetches run on every view creation, including when the view is recreated after a
        // back navigation.
        this.viewModel.fetchHomeSections()
        this.viewModel.fetchActiveDiscounts()
        this.viewModel.fetchCheckout()

        val composeView = binding!!.composeView
        // The composition is disposed with the view's lifecycle rather than the fragment's,
        // matching when the binding is cleared.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        composeView.setContent {
            AppTheme {
                NewMyDiscountHomeWowScreen(
                    viewModel = viewModel,
                    categoryKeys = categoryKeys,
                    onNoResults = { showNoResultsMessage() }
                )
            }
        }
    }

    private fun showNoResultsMessage() {
        // Called from the screen's onNoResults, so it relies on the binding being present while
        // the composition is alive.
        MessageHelper.showMessage(binding!!.root, requireContext(), getString(R.string.new_my_discount_no_result))
    }
}
