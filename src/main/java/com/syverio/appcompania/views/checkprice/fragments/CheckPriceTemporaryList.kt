/*
 * Shows a temporary product list and lets a logged-in user pass its products to a bottom menu.
 * onCreateView inflates the binding, joins the view model's product and list-state adapters in one
 * RecyclerView, starts the cache load, attaches observers and copies stored tokens into the view
 * model. onViewCreated then clears the totals, sets the link listener and recomputes the totals
 * from the current products. The next button leads to showMyListsMenu, or to busy when no user is
 * stored.
 */
package com.syverio.appcompania.views.checkprice.fragments

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.models.myshopping.OrderItems
import unnamed.AppTokens as GetAppTokens
import com.syverio.appcompania.viewmodels.checkprice.CheckPriceTemporaryListViewModel
import kotlinx.coroutines.launch
import unnamed.BaseFragment
import unnamed.ButtonClickListener
import unnamed.CartObserver
import unnamed.CheckPriceTemporaryListBinding
import unnamed.DialogFragmentWrapper
import unnamed.ErrorObserver
import unnamed.GenderChangeObserver
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.LifecycleBindings
import unnamed.ListStateObserver
import unnamed.NextButtonClickListener
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils

class CheckPriceTemporaryList : BaseFragment() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Scoped to this fragment, while homeActivityViewModel below is shared with the host activity.
     */
    val viewModel: CheckPriceTemporaryListViewModel by viewModels()
    /**
     * Assigned only in onCreateView, so calling setNextButtonState earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: CheckPriceTemporaryListBinding
    lateinit var bottomMenuFragment: DialogFragmentWrapper
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    /**
     * Writes the flag to progress and also adds or removes the click listener, so a disabled
     * button ignores taps.
     */
    fun setNextButtonState(isButtonClickable: Boolean) {
        viewModel.progress.value = isButtonClickable
        if (isButtonClickable) binding.nextButton.also {
            it.setOnClickListener { nextButton ->
                onNextClick()
            }
        } else binding.nextButton.also {
            it.setOnClickListener(null)
        }
    }

    fun showMyListsMenu() {
        // cacheLoaded is a one-shot guard: the first call sets it and shows the menu, and later
        // calls return without doing anything while it stays true.
        if (viewModel.cacheLoaded.not()) {
            viewModel.cacheLoaded = true
            // Only products with allowAddList pass, each mapped to id, amount and seller, with a
            // null seller becoming an empty string; five products with two allowed give two
            // OrderItems.
            val orderItems =
                viewModel.productListStore.products
                    .filter { it.allowAddList }
                    .map {
                        OrderItems(
                            it.itemId,
                            it.amount,
                            it.sellerId.orEmpty()
                        )
                    } as ArrayList<OrderItems>
            val bottomMenu = DialogFragmentWrapper(12)
            bottomMenu.items = orderItems
            bottomMenu
                .show(
                    requireActivity().supportFragmentManager,
                    "MyShoppingMyListsBottomMenu"
                )
        }
    }

    fun onNextClick() {
        // With no stored user, nothing is shown here and the view model's busy flag is posted as
        // true instead.
        if (SharedPreferenceUtils.getLoggedUser(requireContext()) != null) {
            showMyListsMenu()
        } else {
            viewModel.busy.postValue(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CheckPriceTemporaryListBinding.inflate(
            inflater,
            container,
            false
        ).apply {
            viewModel = this@CheckPriceTemporaryList.viewModel
        }
        viewModel.updateListState(true)

        // ConcatAdapter lists every productListStore row first, then the listState rows, in one
        // scrolling list.
        val mergeAdapter = ConcatAdapter(viewModel.productListStore, viewModel.listState)
        binding.productsRecycler.apply {
            adapter = mergeAdapter
            layoutManager = LinearLayoutManager(this@CheckPriceTemporaryList.context)
        }
        // Runs in the fragment's lifecycleScope, so the cache load is cancelled when the fragment
        // is destroyed, not just its view.
        lifecycleScope.launch {
            viewModel.getDataFromCache()
        }

        // The bitwise OR adds underlining while keeping the paint flags already set.
        binding.linkText.paintFlags = binding.linkText.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        viewModel.hasCachedList.observe(viewLifecycleOwner, ListStateObserver(this, 0))

        viewModel.loading.observe(viewLifecycleOwner,
            ErrorObserver(this, 11)
        )

        binding.toolbar.actionButton.setOnClickListener(
            NextButtonClickListener(this, 8)
        )

        viewModel.totalQuantity.observe(viewLifecycleOwner,
            CartObserver(this, 17)
        )

        viewModel.busy.observe(viewLifecycleOwner, GenderChangeObserver(this, 16))

        viewModel.itemCount.observe(viewLifecycleOwner, ListStateObserver(this, 1))

        // Missing tokens or sessions fall back to empty strings, so the view model fields are
        // never left null.
        val appTokens: GetAppTokens? = SharedPreferenceUtils.getAppTokens(requireContext(), 1)
        val sessionTokens: SessionTokens? = SharedPreferenceUtils.getSessionTokens(requireContext())
        viewModel.iaccessToken = appTokens?.iaccessToken ?: ""
        viewModel.accessToken = appTokens?.accessToken ?: ""
        viewModel.sessionId = sessionTokens?.id ?: ""
        viewModel.sessionToken = sessionTokens?.token ?: ""

        LifecycleBindings.bindHomeViewModel(
            viewLifecycleOwner.lifecycle,
            "lifecycle",
            homeActivityViewModel,
            "homeActivityViewModel",
            homeActivityViewModel,
            false
        )

        // Data-binding expressions only follow LiveData once a lifecycle owner is set, so this
        // must come before returning the root.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Totals are blanked first, then filled by updateTotals below from the products already
        // held in the store.
        viewModel.totalQuantity.value = ""
        viewModel.totalPrice.value = ""
        lifecycleScope.launch {
            binding.linkText.setOnClickListener(
                ButtonClickListener(
                    this@CheckPriceTemporaryList,
                    1
                )
            )
        }
        viewModel.updateTotals(viewModel.productListStore.products)
    }
}
