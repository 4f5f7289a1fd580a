/*
 * Shows one department's categories in a two-column grid, under a header with a cart count,
 * search, discount, checkout and back controls. onCreateView inflates the binding, creates the
 * storage and analytics helpers and calls loadInitialData. It then attaches click listeners and
 * LiveData observers that switch the loading, empty, error, offline, buy and contingency-message
 * views. loadInitialData copies tokens and session values from shared preferences into the
 * categories view model and requests categories only on the first load. Three flags in fields keep
 * the address save, the category load and the contingency-message load from repeating when the
 * view is recreated. onResume reloads messages when re-armed, syncs the order form after a cart
 * exit, and leaves the screen when no address is selected.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil.inflate
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAddressViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingCategoriesViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingContingencyMessagesViewModel
import com.syverio.appcompania.views.firestore.FirestoreViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import unnamed.BaseFragment
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.MyShoppingCategoriesFragmentDirections
import unnamed.FirebaseAnalyticsHelper
import unnamed.FragmentMyShoppingCategoriesBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.NetworkChecker
import unnamed.SharedPreferenceUtils
import unnamed.StorageDataHelper
import unnamed.addLifecycleObserver

class MyShoppingCategoriesFragment : BaseFragment() {
    lateinit var binding: FragmentMyShoppingCategoriesBinding
    lateinit var storageDataHelper: StorageDataHelper
    lateinit var firebaseAnalytics : FirebaseAnalyticsHelper
    /**
     * Each by viewModels() delegate is scoped to this fragment, so its state survives view
     * recreation but not the fragment; homeActivityViewModel comes from activityViewModels() and
     * is shared with the host activity.
     */
    private val firestoreViewModel: FirestoreViewModel by viewModels()
    private val categoriesViewModel: MyShoppingCategoriesViewModel by viewModels()
    private val cartViewModel: CartViewModel by viewModels()
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    private val addressViewModel: MyShoppingAddressViewModel by viewModels()
    lateinit var bottomMenuFragment : DialogFragmentWrapper
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    private val contingencyMessagesViewModel : MyShoppingContingencyMessagesViewModel by viewModels()
    companion object{
        const val INITIAL_INDEX = 0
    }
    /**
     * Set false after the first saveAddress; nothing shown sets it back, so a recreated view does
     * not save the address again.
     */
    private var addressLoadPending = true
    /**
     * Cleared at the end of the first loadInitialData, so later onCreateView calls skip the
     * category request.
     */
    private var firstLoad = true
    /**
     * Starts true so the first onResume loads messages; navigateToMyDiscount sets it again so
     * returning from that screen reloads them.
     */
    private var contingencyLoadPending = true


    /**
     * Runs from onCreateView after binding is assigned. Each !! throws NullPointerException if the
     * matching preference entry or the "department" argument is absent.
     */
    fun loadInitialData(){
        cartViewModel.refreshCart()
        binding.headerInclude.mBinding?.categoryCountText?.text = categoriesViewModel.categoryCount.toString()
        SharedPreferenceUtils.clearSessionValues(requireContext())
        categoriesViewModel.appTokens = SharedPreferenceUtils.getAppTokens(requireContext(), 1)!!
        categoriesViewModel.iAccessToken = categoriesViewModel.appTokens!!.iaccessToken
        categoriesViewModel.storeName = categoriesViewModel.appTokens!!.accessToken
        categoriesViewModel.currentQuery = SharedPreferenceUtils.getAssociationResult(requireContext())!!.orderFormId
        categoriesViewModel.pickupMessage = SharedPreferenceUtils.getSessionTokens(requireContext())!!.pickupText
        binding.loadingView.startLoading()
        binding.secondaryLoadingView.startLoading()
        // Two spans per row gives the two-column category grid.
        val gridLayoutManager = GridLayoutManager(activity, 2)
        binding.categoriesRecycler.layoutManager = gridLayoutManager
        val bundleValues = arguments
        // Without arguments the department keeps its earlier view-model value, which the check
        // below then tests.
        bundleValues?.let { it ->
            categoriesViewModel.department = it.getString("department")!!
            contingencyMessagesViewModel.departmentName = it.getString("department")!!
            categoriesViewModel.categoryName =  it.getString("nameToShow").toString()
        }
        if (firstLoad){
            // Categories are only requested when a department name was given.
            if (categoriesViewModel.department != ""){
                try {
                    if (NetworkChecker.isConnected(categoriesViewModel.context)) {
                        // launch returns at once, so the catch below only covers failures in the
                        // connectivity check or the launch itself, not errors inside
                        // loadCategories.
                        categoriesViewModel.scope.launch { categoriesViewModel.loadCategories() }
                    } else {
                        // Without a connection the categories are not requested
                        categoriesViewModel.isBuyEnabled.value = true
                    }
                } catch (e: Exception) {
                    // A failed check only stops the loading indicator; no error state is raised.
                    categoriesViewModel.isLoading.value = false
                }
            }
            // Cleared whatever the outcome, so a failed first load is not retried by a later view
            // creation.
            firstLoad = false
        }
    }

    /**
     * Sets the activity title before popping back, so the previous screen can read currentTitle.
     */
    fun showOrderNavigateAndGoBack(){
        (activity as MainActivity).currentTitle = getString(R.string.deliverymethods_buy_recieve_order_navigate)
        requireActivity().onBackPressed()
    }

    fun navigateToMyDiscount(){
        firebaseAnalytics.trackEvent("Inicio",requireActivity().getString(R.string.analytics_firebase_my_shopping),"Mi descuento","Click")
        // Clears the stored posCode before the discount flow starts.
        storageDataHelper.putString("posCode", "")
        contingencyLoadPending = true
        findNavController().navigate(MyShoppingCategoriesFragmentDirections.actionMyShoppingCategoriesFragment2ToMyDiscountNavigation())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflate(inflater, R.layout.fragment_my_shopping_categories, container, false)

        binding.viewModel = categoriesViewModel

        storageDataHelper = StorageDataHelper(requireContext())
        firebaseAnalytics = FirebaseAnalyticsHelper(requireContext())
        // Runs before the observers below are attached; LiveData hands its latest value to a new
        // observer, so values set here still reach the views.
        loadInitialData()

        addLifecycleObserver(viewLifecycleOwner.lifecycle, "lifecycle",homeActivityViewModel,"homeActivityViewModel",homeActivityViewModel, true)

        binding.headerInclude.mBinding?.filterButton?.setOnClickListener(View.OnClickListener {
            navigateToMyDiscount()
        })

        binding.headerInclude.mBinding?.searchInput?.editText?.setOnClickListener {
            // The search screen always opens with empty query text; tapping the field only
            // navigates.
            var searchText: String = ""
            val navDirection = MyShoppingCategoriesFragmentDirections.actionMyShoppingCategoriesFragment2ToSearchQueryFragment2(searchText)
            navController().navigate(navDirection)
        }

        binding.headerInclude.mBinding?.nextButton?.setOnClickListener {
            navigate(R.id.action_myShoppingCategoriesFragment2_to_checkoutGraphNavigation)
        }
        binding.headerInclude.mBinding?.backButton?.setOnClickListener {
            navigate(R.id.action_myShoppingCategoriesFragment2_to_homeGraphNavigation)
        }

        // Logged on every view creation, not only the first load.
        firebaseAnalytics.logScreen(categoriesViewModel.department, "Home", requireActivity().getString(R.string.analytics_firebase_my_shopping))

        categoriesViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (!isLoading) {
                binding.progressBar.hide()
            }
            else{
                binding.progressBar.show()
            }
        })
        // Each showError emission switches three error destinations in this order; the message
        // itself is not shown.
        categoriesViewModel.showError.observe(viewLifecycleOwner, Observer { message ->
            switchFragment(requireActivity().supportFragmentManager,R.id.navigation_error)
            switchFragment(requireActivity().supportFragmentManager,R.id.errorView_navigation)
            switchFragment(requireActivity().supportFragmentManager,R.id.errorView_fragment)
        })
        categoriesViewModel.showEmptyState.observe(viewLifecycleOwner, Observer { show ->
            if (show) {
                binding.emptyState.root.show()
                binding.categoriesRecycler.invisible()
            }
            else {
                binding.emptyState.root.hide()
                binding.categoriesRecycler.show()
            }
        })
        // Only turns the empty state on; hiding it again depends on showEmptyState being set false
        // elsewhere.
        categoriesViewModel.isEmpty.observe(viewLifecycleOwner, Observer { isEmpty ->
            if (isEmpty) {
                categoriesViewModel.showEmptyState.value = true
            }
        })
        // Going offline navigates to the offline graph, then switches to its fragment; coming back
        // online switches to the offline navigation destination.
        categoriesViewModel.isOffline.observe(viewLifecycleOwner, Observer { isOffline ->
            if (isOffline) {
                navigate(R.id.action_myShoppingCategoriesFragment2_to_offline_navigation)
                switchFragment(requireActivity().supportFragmentManager,R.id.offlineView_fragment)
            } else {
                switchFragment(requireActivity().supportFragmentManager,R.id.offlineView_navigation)
            }
        })

        cartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner, Observer { quantity ->
            binding.headerInclude.mBinding?.cartItemCountText?.text = quantity.toString()
        })
        categoriesViewModel.isBuyEnabled.observe(viewLifecycleOwner, Observer { isEnabled ->
            binding.headerInclude.mBinding?.nextButton?.isEnabled = isEnabled
        })
        categoriesViewModel.isRefreshing.observe(viewLifecycleOwner, Observer { isRefreshing ->
            binding.swipeRefreshCategories.isRefreshing = isRefreshing
        })
        // The mapping is inverted: the discount button is hidden when pickup is available and
        // shown otherwise.
        categoriesViewModel.isPickupAvailable.observe(viewLifecycleOwner, Observer { isAvailable ->
            binding.headerInclude.mBinding?.filterButton?.visibility = if(isAvailable) View.GONE else View.VISIBLE
        })

        // Chooses the schedulable or not-schedulable icon from the delivery flag.
        categoriesViewModel.isDeliveryEnabled.observe(viewLifecycleOwner, Observer { isDeliveryEnabled ->
            val imageDrawableId = if (isDeliveryEnabled) R.drawable.btn_agendable else R.drawable.ic_btn_not_agendable
            binding.layoutAgendable.imgAgendable.setImageResource(imageDrawableId)
        })


        contingencyMessagesViewModel.messagesState.observe(viewLifecycleOwner, Observer { messageState ->
            // The view model gives the messages themselves: some show them, none hides the notice.
            when {
                !messageState.isNullOrEmpty() -> binding.contingencyMessageLayout.passMessages(messageState)
                else -> binding.contingencyMessageLayout.invisible()
            }
        })

        localOrderFormViewModel.syncFinished.observe(viewLifecycleOwner, Observer { syncFinished ->
            isEnabled = syncFinished
        })


        // Address observation and saving happen only for a logged-in user; guests skip the block.
        if (SharedPreferenceUtils.isLoggedIn(requireContext())){
            addressViewModel.successEvent.observe(viewLifecycleOwner, Observer {address ->
                if(address == true) {
                    // Only a true success event triggers the address-change prompt.
                    addressViewModel.showAddressChange()
                }
            })
            if (addressLoadPending){
                // saveAddress is called before the flag is cleared, once per fragment instance.
                addressViewModel.saveAddress()
                addressLoadPending = false
            }
            // Reset on every logged-in view creation, whether or not an address was saved.
            SharedPreferenceUtils.putBoolean("checkAddress", false, requireContext())
        }

        binding.headerInclude.setOnClickListener {
            // A new bottom menu is built on every header click and replaces the previous
            // reference.
            bottomMenuFragment = DialogFragmentWrapper(1)
            openBottomSheet(bottomMenuFragment)
        }
        // Reads the guest-user flag from the "data" preferences file, defaulting to false when
        // absent.
        categoriesViewModel.isPerformanceEnabled.value =
            categoriesViewModel.context.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getBoolean("loggedGuestUser", false)
        // Needed so LiveData used in layout binding expressions updates with this view's
        // lifecycle.
        binding.setLifecycleOwner(viewLifecycleOwner)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Sets the clear-text end icon only while the search field is empty.
        if(binding.headerInclude.mBinding?.searchEditText?.text.isNullOrEmpty()){
            binding.headerInclude.mBinding?.searchInput?.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT)
        }
        if (contingencyLoadPending) {
            // The flag is cleared before loading, so another resume does not repeat the request.
            contingencyLoadPending = false
            contingencyMessagesViewModel.loadDepartmentMessages()
        }
        // The activity flag is consumed here, so the order-form sync runs once per cart exit.
        if((activity as MainActivity).cartExitPending){
            (activity as MainActivity).cartExitPending=false
            localOrderFormViewModel.syncOrderForm(true)
        }
        // With no selected address the screen sets the order title and pops itself.
        if (SharedPreferenceUtils.getSelectedAddress(requireContext()) == null){
            showOrderNavigateAndGoBack()
        }
        (activity as AppCompatActivity).supportActionBar?.show()

    }
}
