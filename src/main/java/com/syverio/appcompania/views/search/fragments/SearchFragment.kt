/*
 * Runs the product search screen. On view creation it logs an analytics event, copies the fragment
 * arguments into SearchViewModel, themes the header by category, and restores the sort order,
 * order form id and recent searches from SharedPreferences. It then wires listeners and LiveData
 * observers and starts a result fetch with startSearch. updateSearchMessage builds the header's
 * address line from the stored delivery method and user profile; it runs at creation and again
 * from the address dialog's callback. onResume resyncs the order form when MainActivity has a cart
 * exit pending, then focuses the input and shows the keyboard.
 */
package com.syverio.appcompania.views.search.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import unnamed.AppTokens
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.search.SearchViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import java.text.Normalizer
import java.util.Locale
import kotlinx.coroutines.launch
import unnamed.AnalyticsLogger
import unnamed.BaseFragment
import unnamed.CollectionUtils
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.FragmentObserver
import unnamed.FragmentSearchListBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.ItemObserver
import unnamed.SearchUiState as LastSearchedItems
import unnamed.AssociationResult as OrderForm
import unnamed.ProfileItemClickListener
import unnamed.ProfileMenuClickListener
import unnamed.ProfileStateObserver
import unnamed.QueryTextWatcher
import unnamed.SearchClickListener
import unnamed.SharedPreferenceUtils
import unnamed.StateObserver
import unnamed.StorageDataHelper

class SearchFragment : BaseFragment() {

    companion object {
        const val FLAG_DEFAULT: Int = 0
    }

    private lateinit var binding: FragmentSearchListBinding
    lateinit var storageDataHelper: StorageDataHelper

    val searchViewModel: SearchViewModel by viewModels()
    val cartViewModel: CartViewModel by viewModels()
    val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    /**
     * The lambda reads addressChanged only when it is invoked, not when this property is built, so
     * declaring that field further down does no harm. After the dialog is dismissed, the label is
     * rebuilt, which also sets addressChanged; the snackbar therefore shows at most once per
     * change, because the flag is reset straight after it.
     */
    private val onAddressChanged: DialogFragmentWrapper = DialogFragmentWrapper(1, {
        onAddressChanged.dismiss()
        updateSearchMessage()
        if (addressChanged) {
            MainActivity.showSnackbar(activity as MainActivity, getString(R.string.deliverymethods_address_have_been_updated))
            addressChanged = false
        }
    })

    private var addressChanged = false
    private var lastInputTime =0L
    private var pendingQuery = ""
    private var debounceDelay = 1000L
    private var debounceHandler = Handler()
    private val debounceRunnable: Runnable = Runnable {
        searchViewModel.saveSearchTerms()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // These params are built and logged on every view creation, so returning to this screen
        // logs the interaction again.
        val params = Bundle()
        params.putString("event_name", "ui_interaction")
        params.putString("screen_name", "Inicio")
        params.putString("flow", "Buscar")
        params.putString("interaction_type", "Click")

        // Adds the "element" entry and logs the event
        AnalyticsLogger.putStringAndLogEvent(params, "element", "Barra de busqueda", requireContext(), "ui_interaction", params)

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_search_list, container, false, null) as FragmentSearchListBinding
        binding.viewModel = this.searchViewModel

        // Each missing key falls back to its default ("GENERAL", false, ""). The search term goes
        // through postValue, so it reaches the observer below asynchronously, while the other
        // fields are set at once.
        val bundle = arguments
        if (bundle != null) {
            this.searchViewModel.selectedCategory = bundle.getString("categoryId", "GENERAL")
            this.searchViewModel.hasMorePages =  bundle.getBoolean("isSearchByCategory", false)
            this.searchViewModel.searchTerm.postValue(bundle.getString("searchKeyWord", ""))
            this.searchViewModel.isSearching = bundle.getBoolean("fromFood")
        }

        this.cartViewModel.refreshCart()

        // "FASHION" gets a white header with a bordered input, an uncoloured search icon and the
        // plain pen icon. Any other non-null category gets the primary-colour header and the
        // yellow pen icon. A null category leaves the layout's own styling.
        if (searchViewModel.selectedCategory != null) {
            if ("FASHION" == searchViewModel.selectedCategory) {
                binding.topBackground?.setBackgroundColor(resources.getColor(R.color.color_white))
                binding.bottomBackground?.setBackgroundColor(resources.getColor(R.color.color_white))
                binding.addressLabel?.setTextColor(resources.getColor(R.color.color_gray15))
                binding.searchInputLayout?.background = resources.getDrawable(R.drawable.background_search_edittext_border)
                binding.dividerView?.visibility = View.INVISIBLE
                binding.deliveryMethodContainer?.setBackgroundColor(resources.getColor(R.color.color_white))
                binding.appCompatEditTextSearchDataEdit?.background = null
                binding.searchIcon?.colorFilter = null
                binding.addressLabel?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.drawable.ic_pen_solid),
                    null
                )
            } else {
                binding.topBackground.setBackgroundColor(resources.getColor(R.color.color_primary))
                binding.bottomBackground.setBackgroundColor(resources.getColor(R.color.color_primary))
                binding.addressLabel.setTextColor(resources.getColor(R.color.color_white))
                binding.searchInputLayout.background = resources.getDrawable(R.drawable.background_search_edittext)
                binding.dividerView.visibility = View.GONE
                binding.deliveryMethodContainer.background = resources.getDrawable(R.drawable.background_delivery_method)
                binding.appCompatEditTextSearchDataEdit.background = resources.getDrawable(R.drawable.background_searchview)
                binding.searchIcon.setColorFilter(Color.parseColor("#FFE800"))
                binding.addressLabel.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    resources.getDrawable(R.drawable.ic_pen_solid_yellow),
                    null
                )
            }
        }

        BottomNavigationVisibilityUtil.setVisibility(viewLifecycleOwner.lifecycle, homeActivityViewModel, false)
        storageDataHelper = StorageDataHelper(requireContext())
        // An empty stored value becomes "Relevancia" and is written back, so later reads of
        // "orderBy" always find a value. A stored choice is rewritten unchanged.
        var valueOrderBy = storageDataHelper.getString("orderBy")
        if(valueOrderBy.isEmpty()){
            valueOrderBy = "Relevancia"
        }
        storageDataHelper.putString("orderBy", valueOrderBy)
        updateSearchMessage()

        val sharedPreferences = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        val orderFormJson = sharedPreferences.getString("orderForm", "")
        // An absent or empty "orderForm" preference gives null here, and the order form id stays
        // as it was.
        val orderForm: OrderForm? = if (orderFormJson.isNullOrEmpty()) null else Gson().fromJson(orderFormJson, OrderForm::class.java)
        // The id is only overwritten when a stored order form was parsed.
        orderForm?.let { searchViewModel.orderFormId = it.orderFormId }

        // Observers registered on viewLifecycleOwner receive the latest value once the view
        // lifecycle is active, so values set later in this method still reach them.
        searchViewModel.resultsLoaded.observe(viewLifecycleOwner, FragmentObserver(this, 0))

        binding.searchInputLayout.setStartIconOnClickListener {
            // Terms are saved on every tap. After that, an empty field navigates back and a
            // non-empty one only closes the keyboard.
            searchViewModel.saveSearchTerms()
            if (binding.appCompatEditTextSearchDataEdit.text == null || binding.appCompatEditTextSearchDataEdit.text!!
                    .isEmpty()
            ) {
                activity?.onBackPressedDispatcher?.onBackPressed()

            } else {
                CollectionUtils.hideSoftKeyboard(
                    this
                )
            }
        }

        binding.searchInputLayout.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                CollectionUtils.hideSoftKeyboard(this)
                searchViewModel.saveSearchTerms()
                return@setOnEditorActionListener true
            }
            false
        }

        binding.backButton.setOnClickListener(SearchClickListener(this, 8))

        binding.clearButton.setOnClickListener(ProfileMenuClickListener(this, 13))

        binding.addressLabel.setOnClickListener(ProfileItemClickListener(this, 17))

        binding.searchIcon.setOnClickListener {
            searchViewModel.saveSearchTerms()
        }

        val editText: EditText? = binding.searchInputLayout.editText
        editText?.addTextChangedListener(QueryTextWatcher(editText,this))

        searchViewModel.searchTerm.observe(viewLifecycleOwner, Observer<String?> { keyword: String? ->
            binding.appCompatEditTextSearchDataEdit.setText(keyword)
        })

        searchViewModel.loadingState.observe(
            viewLifecycleOwner,
            StateObserver(this, 1)
        )

        searchViewModel.isRefreshing.observe(viewLifecycleOwner, ItemObserver(this, 1))

        searchViewModel.errorState.observe(
            viewLifecycleOwner,
            StateObserver(this, 0)
        )

        localOrderFormViewModel.syncFinished.observe(
            viewLifecycleOwner,
            ItemObserver(this, 0)
        )

        cartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner, ProfileStateObserver(this, 17))

        // startSearch runs after the observers above are registered, so its changes to
        // resultsLoaded are observed.
        startSearch()

        // Recent searches are stored as a JSON list of strings under "lastSearchedList". An absent
        // or empty entry gives an empty list.
        val lastItemsJson = searchViewModel.context.getSharedPreferences("data", Context.MODE_PRIVATE)
            .getString("lastSearchedList", "")
        val lastSearchedList: ArrayList<String> = if (lastItemsJson.isNullOrEmpty()) ArrayList() else Gson().fromJson(
            lastItemsJson,
            ArrayList<String>()::class.java
        )
        searchViewModel.suggestions = lastSearchedList

        // errorState is used here as a flag for "recent searches exist": false with none stored
        // and true otherwise.
        if (lastSearchedList.size == 0) {
            searchViewModel.errorState.value = false
        } else {
            searchViewModel.errorState.value = true
            // Because the term was posted with postValue, value here can still hold the earlier
            // term. Null becomes an empty string.
            val model = LastSearchedItems(searchViewModel.suggestions, searchViewModel.searchTerm.value?.lowercase() ?: "")
            searchViewModel.uiState.postValue(model)

            // These observers are not bound to a lifecycle and stay attached to the model until
            // removed. load() runs after both are attached so its first results are seen.
            model.selectedItems.observeForever(searchViewModel.observerOnLastItemSearchedSelected)
            model.autoCompleteItems.observeForever(searchViewModel.observerOnLastItemSearchedAutoComplete)
            model.load()
        }

        // Without a lifecycle owner, LiveData used in the layout's binding expressions would not
        // update the views.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    /**
     * All four containers switch together. GONE also removes them from the layout, unlike
     * INVISIBLE.
     */
    fun setResultsVisible(visible: Boolean) {
        if (visible) {
            binding.resultsContainer.visibility = View.VISIBLE
            binding.filterContainer.visibility = View.VISIBLE
            binding.sortContainer.visibility = View.VISIBLE
            binding.recentSearchesContainer.visibility = View.VISIBLE
        } else {
            binding.resultsContainer.visibility = View.GONE
            binding.filterContainer.visibility = View.GONE
            binding.sortContainer.visibility = View.GONE
            binding.recentSearchesContainer.visibility = View.GONE
        }
    }

    fun startSearch() {
        // resultsLoaded is set to false before the fetch starts. Without tokens there is nothing
        // to fetch, so it goes straight back to true.
        searchViewModel.resultsLoaded.value = (false)
        val tokens: AppTokens? = SharedPreferenceUtils.getAppTokens(searchViewModel.context, 1)
        if (tokens != null) {
            // The coroutine runs in the view model's scope, so it keeps going if this fragment's
            // view is destroyed. launch returns at once, so the loading view below is shown before
            // the fetch completes.
            searchViewModel.viewModelScope.launch {
                searchViewModel.fetchSearchResults(tokens)
            }
        } else searchViewModel.resultsLoaded.value = (true)
        binding.loadingView.visibility = View.VISIBLE
    }

    /**
     * Hides the empty, error and static loading views and shows the animation instead. It only
     * starts playing when not already running, so repeated calls don't restart it.
     */
    fun showLoadingState() {
        binding.emptyView.visibility = View.GONE
        binding.errorView.visibility = View.GONE
        binding.loadingView.visibility = View.GONE
        binding.loadingAnimation.visibility = View.VISIBLE
        if (!binding.loadingAnimation.isAnimating) binding.loadingAnimation.playAnimation()
    }

    fun updateSearchMessage() {
        val deliveryMethodsModel: DeliveryMethodsModel? = SharedPreferenceUtils.getDeliveryMethods(requireContext())
        var userName = ""
        if (SharedPreferenceUtils.isLoggedIn(requireContext())) {
            val userProfile = SharedPreferenceUtils.getUserProfile(requireContext())
            if (userProfile != null) {
                val names = (userProfile.firstName ?: "").lowercase(Locale.ROOT)
                // Each space-separated word gets its first letter title-cased after the whole name
                // is lowercased, for example "AB CD" becomes "Ab Cd".
                userName = names.split(" ").joinToString(" ") { it.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } }
            }
        }

        val base = deliveryMethodsModel?.type
        // "DO" uses the delivery address's fullAddress and "PE" uses the store's complement. A
        // null or empty value, a null model or any other type falls back to the general_no_address
        // string.
        val friendlyAddress: String = when (base) {
            "DO" -> deliveryMethodsModel?.address?.fullAddress?.let {
                if (it.isNullOrEmpty()) getString(R.string.general_no_address) else it
            } ?: getString(R.string.general_no_address)

            "PE" -> deliveryMethodsModel?.store?.complement?.let {
                if (it.isNullOrEmpty()) getString(R.string.general_no_address) else it
            } ?: getString(R.string.general_no_address)

            else -> getString(R.string.general_no_address)
        }

        if (pendingQuery.isEmpty()) {
            addressChanged = false
            pendingQuery = ""
        }
        // A non-empty pendingQuery marks the address as changed and is consumed. Otherwise the
        // flag is cleared, so the dialog callback's snackbar only follows a pending query.
        if (pendingQuery != "") {
            addressChanged = true
            pendingQuery = ""
        } else addressChanged = false

        // NFD splits accented letters into base letter plus combining mark, and \p{M} removes the
        // marks, so "Café" becomes "Cafe". The "tiendaejemplo" check below then matches with or
        // without accents, while the label still shows the original friendlyAddress.
        val query = Normalizer.normalize(friendlyAddress, Normalizer.Form.NFD).replace(
            "\\p{M}".toRegex(),
            ""
        )

        // A logged-in user whose profile has no first name gets the guest wording, since only a
        // non-empty userName selects the logged-in strings.
        if (userName.isNotEmpty()) {
            if (query.lowercase(Locale.getDefault()).contains("tiendaejemplo")) {
                binding.addressLabel.text = getString(
                    R.string.search_user_logged_pickup_message,
                    userName,
                    friendlyAddress
                )
            } else {
                binding.addressLabel.text = getString(
                    R.string.search_user_logged_receive_message,
                    userName,
                    friendlyAddress
                )
            }
        } else {
            if (query.lowercase(Locale.getDefault()).contains("tiendaejemplo")) {
                binding.addressLabel.text = getString(R.string.search_user_guest_pickup_message, friendlyAddress)
            } else {
                binding.addressLabel.text = getString(R.string.search_user_guest_receive_message, friendlyAddress)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears any error message left from an earlier visit before the screen shows again.
        searchViewModel.errorMessage.postValue(null)
        val mainActivity = activity as MainActivity?
        if (mainActivity!!.cartExitPending) {
            (getActivity() as MainActivity?)!!.cartExitPending =false
            // The flag is cleared before the sync, so a later resume does not sync again unless
            // MainActivity sets it anew.
            localOrderFormViewModel.syncOrderForm(true)
        }

        if (binding.appCompatEditTextSearchDataEdit.getText() != null && binding.appCompatEditTextSearchDataEdit.getText()!!.isNotEmpty()) {
            // Switching to NONE first means the next call is a real mode change, so the clear-text
            // end icon is set up again for text that is already present.
            this.binding.searchInputLayout.endIconMode = TextInputLayout.END_ICON_NONE
            this.binding.searchInputLayout.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }


        // Each resume puts the cursor in the search field and opens the keyboard, then hides the
        // action bar and the bottom navigation for this screen.
        this.binding.appCompatEditTextSearchDataEdit.requestFocus()
        CollectionUtils.showKeyboard(this, this.binding.appCompatEditTextSearchDataEdit)
        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        actionBar?.hide()
        (activity as MainActivity).binding.bottomNavigationView.visibility = View.GONE
    }
}
