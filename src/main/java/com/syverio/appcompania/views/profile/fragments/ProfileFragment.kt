/*
 * Builds the profile screen: a fragment-scoped ProfileViewModel is bound to the inflated layout,
 * and the view model's orders adapter feeds the orders list. The view model's user, state, orders,
 * error and address streams are observed with the view lifecycle, so observers stop when the view
 * is destroyed. A pageview analytics event is logged on every view creation. The menu items' click
 * listeners call back into this fragment, which either shows a not-available dialog or navigates
 * to the orders list and then asks the view model to fetch orders.
 */
package com.syverio.appcompania.views.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.R
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel
import com.syverio.appcompania.views.home.activities.MainActivity
import unnamed.BaseBindingFragment
import unnamed.BundleBuilder
import unnamed.DialogFactory
import unnamed.AnalyticsLogger
import unnamed.FragmentStrings
import unnamed.NavigationHelper
import unnamed.ProfileActionClickListener
import unnamed.ProfileAddressObserver
import unnamed.ProfileBinding
import unnamed.ProfileErrorObserver
import unnamed.ProfileItemClickListener
import unnamed.ProfileMenuClickListener
import unnamed.ProfileOrdersObserver
import unnamed.ProfileStateObserver
import unnamed.ProfileUserObserver
import unnamed.ProfileViewModel
import unnamed.FragmentClickListener

class ProfileFragment: BaseBindingFragment() {

    lateinit var viewModel: ProfileViewModel
    lateinit var binding: ProfileBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ViewModelProvider(this) scopes the view model to this fragment, so it survives view
        // recreation but is not shared with the activity.
        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile, container, false, null) as ProfileBinding
        binding.viewModel = viewModel
        //----------------------------firebase-----------------------------------------------------
        val context = requireContext()
        val screenName = getString(R.string.analytics_firebase_start_name)
        // The host must be MainActivity with a non-null currentFragmentName; otherwise the cast or
        // the !! throws while the view is being created.
        val previousScreen = (activity as MainActivity).currentFragmentName!!
        val flow = getString(R.string.analytics_firebase_account_name)
        // The bundle carries the event name, screen name and previous screen, and the same bundle
        // is passed to the logger twice.
        val bundle = BundleBuilder.createBundle("event_name", "pageview", "screen_name", screenName)
        bundle.putString("previous_screen", previousScreen)
        AnalyticsLogger.logEvent(bundle, "flow", flow, context, "pageview", bundle)

        //------------------------------------------------------------------------------------------

        binding.ordersList.adapter = viewModel.ordersAdapter

        // Observers take viewLifecycleOwner so they are removed with the view rather than the
        // fragment, which avoids duplicate observers after a back navigation recreates the view.
        viewModel.userLiveData.observe(viewLifecycleOwner, ProfileUserObserver(this, 11))
        viewModel.stateLiveData.observe(viewLifecycleOwner, ProfileStateObserver(this, 15))
        viewModel.ordersAdapter.addresses.observe(viewLifecycleOwner, ProfileAddressObserver(this, 8))

        viewModel.ordersLiveData.observe(viewLifecycleOwner, ProfileOrdersObserver(this, 7))
        viewModel.errorLiveData.observe(viewLifecycleOwner, ProfileErrorObserver(this, 7))

        binding.ordersButton.setOnClickListener(ProfileMenuClickListener(this, 12))
        binding.addressItem.ordersItem.setOnClickListener(ProfileItemClickListener(this, 15))
        binding.accountItem.itemLayout.setOnClickListener(FragmentClickListener(this, 21))
        binding.helpItem.itemLayout.setOnClickListener(ProfileActionClickListener(this, 11))

        // The address item's orders row starts hidden and stays that way until code that changes
        // its visibility runs.
        binding.addressItem.ordersItem.visibility = View.INVISIBLE
        // Without a lifecycle owner, LiveData-backed binding expressions in the layout would not
        // refresh.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.show()
    }

    /**
     * The two button labels given as empty strings and the two null arguments leave accept as the
     * only action the dialog model describes.
     */
    fun showUnavailableDialog() {
            DialogFactory.create(
                requireContext(),
                ConfirmIDialogModel(
                    title = getString(R.string.general_info),
                    body = getString(R.string.funcion_no_disponible),
                    cancelButton = "",
                    refundButton = "",
                    acceptButton = getString(R.string.general_accept)
                ),
                null,
                null
            ).show()
    }

    fun navigateToOrders() {
        FragmentStrings.
            navigate(
                R.id.action_navigation_profile_to_ordersListFragment,
                "actionNavigationProfileToOrdersListFragment()",
                NavigationHelper.findNavController(this)
            )
        // Orders are fetched after the navigation call, so the refresh request is made only once
        // navigation to the list has been requested.
        viewModel.fetchOrders()
    }
}
