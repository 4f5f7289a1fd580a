/*
 * Shows the orders list. It uses a fragment-scoped OrderListViewModel and a HomeActivityViewModel
 * shared with the activity. Orders are requested only on the first view creation of this fragment
 * instance, and later views reuse the data and adapter held by the view model. All observers and
 * click handlers are attached again for each new view, tied to viewLifecycleOwner.
 */
package com.syverio.appcompania.views.orders.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.orders.OrderListViewModel
import unnamed.FragmentClickHandler
import unnamed.FragmentClickListener
import unnamed.FragmentOrdersListBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.LifecycleHelper
import unnamed.OrdersListBaseFragment
import unnamed.ProfileErrorObserver
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver

class OrdersListFragment : OrdersListBaseFragment() {

    lateinit var binding: FragmentOrdersListBinding
    val viewModel: OrderListViewModel by viewModels()
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    /**
     * This is a plain instance field and is not saved in the Bundle. A new fragment instance, such
     * as one created after a configuration change, starts at true again and reloads even though
     * the view model survived.
     */
    private var isFirstLoad = true

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_orders_list, container, false, null)
        binding.viewModel = viewModel
        if (isFirstLoad){
            // The flag is cleared after the request, so a view rebuilt from the back stack does
            // not call loadOrders again.
            viewModel.loadOrders()
            isFirstLoad = false
        }
        binding.ordersRecycler.layoutManager = LinearLayoutManager(context)
        binding.ordersRecycler.adapter = viewModel.adapter
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // each new view adds them without creating duplicates.
        viewModel.detailReady.observe(viewLifecycleOwner, ProfileUserObserver(this, 8))
        viewModel.detailLoading.observe(viewLifecycleOwner, ProfileStateObserver(this, 10))
        binding.toolbarLayout.backButton.setOnClickListener(FragmentClickListener(this,15))
        binding.actionButton.setOnClickListener(FragmentClickHandler(this, 7))
        viewModel.ordersLoaded.observe(viewLifecycleOwner, ProfileErrorObserver(this, 1))
        LifecycleHelper.observeHomeViewModel(viewLifecycleOwner.lifecycle, "lifecycle", homeActivityViewModel, "homeActivityViewModel", homeActivityViewModel, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
}
