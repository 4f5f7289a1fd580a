/*
 * Runs the search screen of the discount flow. It connects the header's buttons and text field to
 * NewMyDiscountViewModel, shows the saved latest searches and passes a finished search to the host
 * fragment. A search moves from performSearch, which writes the trimmed text to searchTextValue
 * and posts true to clearSearchState, to that flag's observer, which resets it and calls
 * navigateToSearchResults. The two view models from hiltNavGraphViewModels are scoped to
 * new_my_discount_nav_graph, so other destinations in that graph share them. CartViewModel and
 * LocalOrderFormViewModel belong to this fragment only. onResume uses binding, so it depends on
 * onCreateView having run first.
 */
package com.syverio.appcompania.views.newmydiscount.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.hilt.navigation.fragment.hiltNavGraphViewModels
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountCartViewModel
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel
import com.google.android.material.textfield.TextInputLayout
import unnamed.BaseFragment
import unnamed.ControlUnitObserver
import unnamed.DebouncedClickListener
import unnamed.FragmentNewMyDiscountSearchBinding
import unnamed.KeyboardHelper
import unnamed.LatestSearchesAdapter
import unnamed.LoadingDialogFragment
import unnamed.MessageHelper

class NewMyDiscountSearchFragment : BaseFragment() {
    lateinit var binding: FragmentNewMyDiscountSearchBinding

    val newMyDiscountViewModel: NewMyDiscountViewModel by hiltNavGraphViewModels(R.id.new_my_discount_nav_graph)

    private val newMyDiscountCartViewModel: NewMyDiscountCartViewModel by hiltNavGraphViewModels(R.id.new_my_discount_nav_graph)

    /**
     * Set in onCreateView. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var newMyDiscountHostFragment: NewMyDiscountHostFragment

    private val cartViewModel: CartViewModel by viewModels()
    private val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()

    /**
     * The dialog is given hideLoading as its callback, so closing it also tells the view model
     * that loading is hidden.
     */
    private var loadingDialogFragment = LoadingDialogFragment(1, { hideLoading() })

    /**
     * Tapping a saved search calls selectedLastSearch with that entry's text.
     */
    private var latestSearchesAdapter = LatestSearchesAdapter(::selectedLastSearch)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every creation of this fragment and overwrites whatever screen name another
        // destination left in the shared view model.
        newMyDiscountViewModel.screenName = "buscador"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_new_my_discount_search,
            container,
            false
        )

        // The parent of this fragment's parent must be NewMyDiscountHostFragment. If it is null or
        // another type, the cast throws.
        newMyDiscountHostFragment = requireParentFragment().parentFragment as NewMyDiscountHostFragment

        binding.setViewModel(newMyDiscountViewModel)
        binding.setIsSearch(true)

        // This cast throws if the host activity is not an AppCompatActivity.
        val appCompatActivity = activity as AppCompatActivity

        val actionBar = appCompatActivity.supportActionBar
        actionBar?.hide()

        val window = requireActivity().window
        window.statusBarColor =
            ContextCompat.getColor(requireContext(), R.color.color_blue_my_discount)

        // The header buttons use DebouncedClickListener(1000), so rapid repeated taps fire only
        // once. The start icon below is not debounced.
        binding.IncludeHeader.searchActionButton.setOnClickListener(object : DebouncedClickListener(1000) {
            override fun onDebouncedClick() {
                newMyDiscountViewModel.onSearchActionClicked()
            }
        })

        binding.IncludeHeader.backButton.setOnClickListener(object : DebouncedClickListener(1000) {
            override fun onDebouncedClick() {
                requireActivity().onBackPressed()
            }
        })

        binding.IncludeHeader.searchInputLayout.setStartIconOnClickListener {
            performSearch()
        }

        binding.IncludeHeader.headerIcon.setOnClickListener(object : DebouncedClickListener(1000) {
            override fun onDebouncedClick() {
                newMyDiscountViewModel.onHeaderClicked()
            }
        })

        binding.IncludeHeader.headerLabel.setOnClickListener(object : DebouncedClickListener(1000) {
            override fun onDebouncedClick() {
                newMyDiscountViewModel.onHeaderClicked()
            }
        })

        // The options button only hides the extra container. It also starts out hidden.
        binding.IncludeHeader.optionsButton.setOnClickListener {
            binding.IncludeHeader.extraContainer.visibility = View.GONE
        }

        binding.IncludeHeader.extraContainer.visibility = View.GONE

        // For example, at densityDpi 480 the margin is 480 / 160 * 16 = 48 px. Truncating with
        // toInt drops any fraction.
        val endIconParam =
            binding.IncludeHeader.searchInputLayout.layoutParams as ConstraintLayout.LayoutParams
        // 16dp converted to pixels
        endIconParam.marginEnd =
            (requireContext().resources.displayMetrics.densityDpi.toFloat() / 160 * 16f).toInt()
        binding.IncludeHeader.searchInputLayout.layoutParams = endIconParam

        // Only IME_ACTION_SEARCH is consumed (returns true). Other editor actions return false and
        // keep their default handling.
        binding.IncludeHeader.searchInputLayout.editText?.setOnEditorActionListener(TextView.OnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                return@OnEditorActionListener true
            }
            false
        })

        // Comparing with true also skips a null value.
        newMyDiscountViewModel.showNetworkError.observe(viewLifecycleOwner) { message ->
            if (message == true) showMessage(getString(R.string.new_my_discount_network_error))
        }

        // The flag is set back to false before navigating. Without that, LiveData would send the
        // stored true to a new observer when the view is recreated and navigate again.
        newMyDiscountViewModel.clearSearchState.observe(viewLifecycleOwner) { searchState ->
            if (searchState) {
                binding.IncludeHeader.extraContainer.visibility = View.GONE
                newMyDiscountViewModel.clearSearchState.value = false
                // A null search text is passed on as an empty string.
                newMyDiscountHostFragment.navigateToSearchResults(newMyDiscountViewModel.searchTextValue.value.orEmpty())
            }
        }

        newMyDiscountViewModel.couponStatusMessage.observe(viewLifecycleOwner) { stringClient ->
            if (!stringClient.isNullOrEmpty()) {
                showMessage(stringClient)
            }
        }

        cartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner) {
        }

        newMyDiscountCartViewModel.salesChannelEvent.observe(viewLifecycleOwner) {
        }

        newMyDiscountCartViewModel.message.observe(viewLifecycleOwner) {
            it?.let { showMessage(it) }
        }

        newMyDiscountViewModel.showEmptyState.observe(viewLifecycleOwner) {
        }

        binding.IncludeHeader.searchInputLayout.editText?.performClick()

        binding.latestSearchesRecycler.adapter = latestSearchesAdapter

        // When there are saved entries, a title row is added at index 0. Three saved searches
        // therefore give four adapter items with the title first. An empty history gives an empty
        // list with no title.
        val latestSearchesStore = newMyDiscountViewModel.latestSearchesStore
        val latestSearches =
            latestSearchesStore.searchPreferences.getLatestSearches(latestSearchesStore.context)
        // Saved searches are shown under a section title
        if (latestSearches.size > 0) {
            latestSearches.add(
                0,
                latestSearchesStore.context.getString(R.string.new_my_discount_latest_searches_title)
            )
        }
        latestSearchesAdapter.items = latestSearches

        ControlUnitObserver(
            requireContext(),
            findNavController(),
            newMyDiscountCartViewModel.controlUnitViewModel,
            viewLifecycleOwner
        ).observe {
        }

        localOrderFormViewModel.syncFinished.observe(viewLifecycleOwner) {
        }

        localOrderFormViewModel.isLoading.observe(viewLifecycleOwner) {
        }

        cartViewModel.refreshCart()

        newMyDiscountHostFragment.hideBottomNavigation()

        // This lets the binding's LiveData expressions track the view lifecycle.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The previous search value is cleared on every resume. searchTextLiveData, read by
        // performSearch, is left as it is.
        newMyDiscountViewModel.searchTextValue.value = null

        binding.IncludeHeader.searchDiscountInput.requestFocus()
        KeyboardHelper.showKeyboard(this, binding.IncludeHeader.searchDiscountInput)

        // When text is still in the field, switching the end icon to none and then back to
        // clear-text makes the clear-text icon apply again to that text.
        if (!binding.IncludeHeader.searchDiscountInput.text.isNullOrEmpty()) {
            binding.IncludeHeader.searchInputLayout.endIconMode = TextInputLayout.END_ICON_NONE
            binding.IncludeHeader.searchInputLayout.endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        }

        // isFirstLoad is stored in the nav-graph-scoped view model, so syncOrderForm(true) runs on
        // the first resume of this screen in that graph, not on every resume.
        if (newMyDiscountViewModel.isFirstLoad) {
            localOrderFormViewModel.syncOrderForm(true)
            newMyDiscountViewModel.isFirstLoad = false
        }
    }

    /**
     * Tells the view model first, then dismisses through I. If that throws, it dismisses the
     * dialog fragment itself, and a failure there is only printed.
     */
    private fun hideLoading() {
        newMyDiscountViewModel.onLoadingHidden()
        try {
            loadingDialogFragment.I?.dismiss()
        } catch (ignored: Exception) {
            try {
                loadingDialogFragment.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Uses binding.root as the anchor, so it only works after onCreateView has set binding.
     */
    fun showMessage(message: String) {
        MessageHelper.showMessage(
            binding.root,
            requireContext(),
            message,
        )
    }

    /**
     * Trims the tapped text and puts it in searchTextLiveData, then runs the same search path as
     * the keyboard and the start icon.
     */
    private fun selectedLastSearch(searchText: String) {
        newMyDiscountViewModel.searchTextLiveData.value = searchText.trim()
        performSearch()
    }

    /**
     * A null text becomes an empty string. Input of "  shoes " is stored as "shoes". postValue
     * delivers true to the clearSearchState observer later on the main thread, not during this
     * call.
     */
    fun performSearch() {
        val searchText = newMyDiscountViewModel.searchTextLiveData.value ?: ""
        newMyDiscountViewModel.searchTextValue.value = searchText.trim()
        newMyDiscountViewModel.clearSearchState.postValue(true)
    }

    companion object {
        const val initialIndex = 0
    }
}
