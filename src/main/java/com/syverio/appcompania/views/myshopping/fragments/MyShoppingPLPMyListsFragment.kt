/*
 * Shows the user's shopping lists so that one or more products passed in as arguments can be added
 * to an existing list or to a new one. onCreate copies those arguments into a fragment-scoped view
 * model. onCreateView then starts the list load once, binds the view model's adapter to the
 * RecyclerView, and attaches buttons and LiveData observers to helper classes. Creating a list
 * logs an analytics event and passes the same products on to the list form screen.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingMyListsBottomMenuViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import unnamed.BaseFragment
import unnamed.Coroutines
import unnamed.EventObserver
import unnamed.FragmentClickListener
import unnamed.FragmentObserver
import unnamed.FragmentPlpMyListsBinding
import unnamed.LoadMyListsTask
import unnamed.MyListsObserver
import unnamed.ProfileItemClickListener
import unnamed.ProfileMenuClickListener
import unnamed.ProfileUserObserver
import unnamed.ResultObserver
import unnamed.SharedPreferenceUtils
import unnamed.UserProfile
import unnamed.ViewModelRunnable
import kotlin.coroutines.EmptyCoroutineContext

class MyShoppingPLPMyListsFragment : BaseFragment() {

    val viewModel: MyShoppingMyListsBottomMenuViewModel by viewModels()

    lateinit var binding: FragmentPlpMyListsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Each key is read on its own with a safe cast. A missing key or a value of another
            // type leaves that LiveData at null, so the screen may end up with one product, a list
            // of products, both, or neither.
            val item = requireArguments().get("item") as? OrderItems
            viewModel.singleItemAdded.value = item
            val items = requireArguments().get("items") as? ArrayList<OrderItems>
            viewModel.multipleItemsAdded.value = items
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_plp_my_lists,
            container,
             false
        )
        binding.setViewModel(viewModel)
        // The load runs only on a fresh creation. A view model obtained through viewModels() is
        // retained across configuration changes, so a recreated view does not start the load
        // again.
        if (savedInstanceState == null) {
            //get local user info
            viewModel.refreshingState.value = true
            viewModel.loadingState.value = true
            val localTokens = SharedPreferenceUtils.getAppTokens(viewModel.app, 1)
            val localUserProfile: UserProfile? = SharedPreferenceUtils.getUserProfile( viewModel.app)
            // Load the lists now, or retry after a delay while no tokens are stored yet
            if (localTokens != null) {
                // The stored profile may be null. Only the tokens decide whether the load starts
                // now or later.
                Coroutines.launch(viewModel, EmptyCoroutineContext, 0, LoadMyListsTask(viewModel, localTokens, localUserProfile, null), 3)
            } else {
                // The no-argument Handler uses the current thread's looper. onCreateView runs on
                // the main thread, so the runnable also runs there after 2000 ms.
                val handler = Handler()
                handler.postDelayed(ViewModelRunnable(viewModel, 13), 2000)
            }
        }
        val context = context
        val linearLayoutManager = LinearLayoutManager(context)
        binding.listsRecyclerView.setLayoutManager(linearLayoutManager)
        // The adapter belongs to the view model, so its rows outlast the view and are attached
        // again each time the view is created.
        binding.listsRecyclerView.adapter = viewModel.listAdapter
        // Using the view's lifecycle lets bound expressions follow LiveData only while the view
        // exists.
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.menuButton.setOnClickListener(ProfileMenuClickListener(this, 2))
        binding.itemButton.setOnClickListener(ProfileItemClickListener(this, 5))
        binding.actionButton.setOnClickListener(FragmentClickListener(this, 5))

        // Setup observers
        viewModel.progressVisible.observe(viewLifecycleOwner, MyListsObserver(this, 0))
        viewModel.selectedListItem.observe(viewLifecycleOwner, FragmentObserver(this, 28))
        viewModel.toastMessage.observe(viewLifecycleOwner, ProfileUserObserver(this, 3))
        viewModel.itemAddedEvent.observe(viewLifecycleOwner, EventObserver(this, 6))
        viewModel.limitReachedEvent.observe(viewLifecycleOwner, ResultObserver(this, 2))
        viewModel.duplicateItemEvent.observe(viewLifecycleOwner, MyListsObserver(this, 1))
        binding.setLifecycleOwner(viewLifecycleOwner)
        return binding.root
    }

    /**
     * The analytics event is sent before navigating.
     */
    fun onCreateListClicked() {
        // Log the create-list interaction
        val context = requireContext()
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle().apply {
            putString("interaction", "Clic")
            putString("section", "mis_listas")
            putString("element", "Crear lista")
            putString("origin", "app")
        }
        firebaseAnalytics.logEvent("user_interaction", bundle)
        // The pending products are forwarded unchanged, and either may be null. The form screen
        // therefore receives exactly what this screen was given.
        findNavController().navigate(R.id.myShoppingPLPMyListsFormFragment, bundleOf("item" to viewModel.singleItemAdded.value, "items" to viewModel.multipleItemsAdded.value))
    }

}
