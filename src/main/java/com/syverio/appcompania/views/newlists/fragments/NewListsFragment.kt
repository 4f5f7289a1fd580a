/*
 * Shows the wish-list screen and wires three fragment-scoped view models to its layout, adapters
 * and status bar. Each onCreateView inflates the binding, sets up the recyclers, registers
 * LiveData observers bound to the view lifecycle, and loads the cart. Only the first view creation
 * reads the start category from the arguments and requests the smart wish list with the stored
 * tokens. Later creations may reload favorites once instead. Deleting a list goes through a
 * confirmation dialog, and the back handlers update the shared wishLists before calling
 * updateLists and going back.
 */
package com.syverio.appcompania.views.newlists.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import com.syverio.appcompania.viewmodels.newlists.CartViewModel
import com.syverio.appcompania.viewmodels.newlists.NewListsViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import unnamed.BaseFragment
import unnamed.ActionClickListener
import unnamed.DeleteErrorCallback
import unnamed.DeleteSuccessCallback
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.Environment
import unnamed.FragmentClickListener
import unnamed.GetList
import unnamed.ListChangeObserver
import unnamed.ListEventObserver
import unnamed.ListObserver
import unnamed.ListStateObserver
import unnamed.ListValueObserver
import unnamed.NewListsAdapter
import unnamed.NewListsFragmentBinding
import unnamed.OnBackActions
import unnamed.ScrollChangeListener
import unnamed.SecondaryClickListener
import unnamed.SharedPreferenceUtils
import unnamed.SmartWishListError
import unnamed.SmartWishListSuccess
import unnamed.StorageDataHelper
import unnamed.showConfirmDialog

class NewListsFragment : BaseFragment() {
    /**
     * viewModels() scopes all three view models to this fragment, so they and their state outlive
     * view recreation for as long as the fragment instance lives.
     */
    val listsViewModel: NewListsViewModel by viewModels()
    val cartViewModel: CartViewModel by viewModels()
    /**
     * Set in onCreateView, so reading it before the view exists throws.
     */
    lateinit var binding: NewListsFragmentBinding
    var listAdapter: NewListsAdapter? = null
    val shoppingViewModel: MyShoppingHighDemandViewModel by viewModels()
    /**
     * Assigned from the host activity in onCreateView.
     */
    lateinit var window: Window
    var dialogWrapper: DialogFragmentWrapper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.new_lists_fragment, container, false)
        binding.viewModel = listsViewModel

        window = requireActivity().window
        // Assigning the whole flag value clears any other system UI flags and leaves only dark
        // status bar icons.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_primary)

        // This build's bottom menu has two items: the fourth is checked when it is there.
        (activity as MainActivity).binding.navView.menu.let { if (it.size() > 3) it.getItem(3).isChecked = true }

        listsViewModel.loadCategories()
        // Both view models now share one adapter object, so the plpAdapter observers below watch
        // the products adapter's LiveData.
        cartViewModel.plpAdapter = listsViewModel.productsAdapter

        binding.productsRecycler.layoutManager = GridLayoutManager(activity, 2)
        // This staggered manager replaces the grid manager set just above, so products are laid
        // out in two vertical staggered columns.
        binding.productsRecycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        binding.subCategoriesRecycler.layoutManager = GridLayoutManager(activity, 2)
        binding.subCategoriesRecycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        binding.scrollView.setOnScrollChangeListener(ScrollChangeListener(this))

        // The !! throws if the cart view model has no application at this point.
        cartViewModel.storageHelper = StorageDataHelper(cartViewModel.application!!)
        // The cart badge starts from the stored "cartCount" and falls back to 0 when nothing has
        // been saved.
        cartViewModel.cartCount.value = cartViewModel.storageHelper.preferences.getInt("cartCount", 0)

        // Each observer takes this fragment and an integer. Because they are bound to
        // viewLifecycleOwner, they stop when the view is destroyed and are registered again on the
        // next onCreateView.
        listsViewModel.isAddingToCart.observe(viewLifecycleOwner, ListObserver(this, 0))
        listsViewModel.isRefreshing.observe(viewLifecycleOwner, ListStateObserver(this, 1))
        // The same selection LiveData gets a second observer two lines below, and both receive
        // every change. This also holds for scrollPosition and selectedItems further down.
        listsViewModel.subCategoriesAdapter.selection.observe(viewLifecycleOwner, ListEventObserver(this, 1))
        listsViewModel.isProcessing.observe(viewLifecycleOwner, ListValueObserver(this, 1))
        listsViewModel.subCategoriesAdapter.selection.observe(viewLifecycleOwner, ListObserver(this, 2))
        listsViewModel.subCategoriesAdapter.items.observe(viewLifecycleOwner, ListChangeObserver(this, 2))
        listsViewModel.subCategoriesAdapter.loading.observe(viewLifecycleOwner, ListStateObserver(this, 2))
        listsViewModel.categoriesAdapter.clicks.observe(viewLifecycleOwner, ListEventObserver(this, 2))
        listsViewModel.productsAdapter.loading.observe(viewLifecycleOwner, ListValueObserver(this, 2))
        listsViewModel.isSharing.observe(viewLifecycleOwner, ListObserver(this, 3))
        listsViewModel.isRetryVisible.observe(viewLifecycleOwner, ListChangeObserver(this, 0))
        // The !! requires productListLiveData to already hold a value when the view is created.
        // Otherwise this throws.
        listsViewModel.productListLiveData.value!!.items.observe(viewLifecycleOwner, ListStateObserver(this, 0))
        listsViewModel.navigationLiveData.observe(viewLifecycleOwner, ListEventObserver(this, 0))
        listsViewModel.isFavoriteAdded.observe(viewLifecycleOwner, ListValueObserver(this, 0))
        // If favoritesRequest or its result is null here, no observer is attached, and nothing
        // below attaches one later.
        listsViewModel.favoritesRequest?.result?.observe(viewLifecycleOwner, ListObserver(this, 1))
        listsViewModel.isCheckedAll.observe(viewLifecycleOwner, ListChangeObserver(this, 1))
        shoppingViewModel.dispatchAvailable.observe(viewLifecycleOwner, ListChangeObserver(this, 3))
        shoppingViewModel.isLoading.observe(viewLifecycleOwner, ListStateObserver(this, 3))
        cartViewModel.plpAdapter.items.observe(viewLifecycleOwner, ListEventObserver(this, 3))
        cartViewModel.plpAdapter.selectedItems.observe(viewLifecycleOwner, ListValueObserver(this, 5))
        cartViewModel.plpAdapter.loading.observe(viewLifecycleOwner, ListObserver(this, 6))
        cartViewModel.plpAdapter.emptyState.observe(viewLifecycleOwner, ListChangeObserver(this, 6))
        cartViewModel.plpAdapter.errorState.observe(viewLifecycleOwner, ListStateObserver(this, 6))
        cartViewModel.plpAdapter.refreshState.observe(viewLifecycleOwner, ListEventObserver(this, 6))
        cartViewModel.plpAdapter.pageCount.observe(viewLifecycleOwner, ListValueObserver(this, 6))
        cartViewModel.plpAdapter.pageIndex.observe(viewLifecycleOwner, ListObserver(this, 7))
        cartViewModel.plpAdapter.pageSize.observe(viewLifecycleOwner, ListChangeObserver(this, 7))
        cartViewModel.plpAdapter.sortOrder.observe(viewLifecycleOwner, ListStateObserver(this, 7))
        cartViewModel.plpAdapter.filter.observe(viewLifecycleOwner, ListValueObserver(this, 3))
        cartViewModel.plpAdapter.scrollPosition.observe(viewLifecycleOwner, ListObserver(this, 4))
        cartViewModel.plpAdapter.message.observe(viewLifecycleOwner, ListChangeObserver(this, 4))
        cartViewModel.plpAdapter.scrollPosition.observe(viewLifecycleOwner, ListStateObserver(this, 4))
        cartViewModel.plpAdapter.selectedItems.observe(viewLifecycleOwner, ListEventObserver(this, 4))
        cartViewModel.loading.observe(viewLifecycleOwner, ListValueObserver(this, 4))
        cartViewModel.cartCount.observe(viewLifecycleOwner, ListObserver(this, 5))
        cartViewModel.cartLoadState.observe(viewLifecycleOwner, ListChangeObserver(this, 5))
        cartViewModel.cartEnabled.observe(viewLifecycleOwner, ListStateObserver(this, 5))
        cartViewModel.showError.observe(viewLifecycleOwner, ListEventObserver(this, 5))

        // Runs on every view creation, unlike the first-load block that follows.
        cartViewModel.loadCart()

        // isFirstLoad is a field of the fragment, not the view, so after the view is rebuilt this
        // branch is skipped and the else branch runs.
        if (isFirstLoad) {
            isFirstLoad = false

            val args = arguments
            if (args != null) {
                val positionDefault = args.getInt("positionDefault", 0)
                // Position 0 is never selected here, and out-of-range values are ignored. With 5
                // categories only 1 to 4 change the selection.
                if (positionDefault > 0 && positionDefault < listsViewModel.categories.size) {
                    listsViewModel.categoriesAdapter.selectPosition(positionDefault)
                }
            }

            // postValue applies on the main thread later. If several posts arrive before it runs,
            // only the latest value is delivered.
            listsViewModel.isCheckedAll.postValue(false)
            listsViewModel.isDialogVisible.postValue(true)

            val appTokens = SharedPreferenceUtils.getAppTokens(listsViewModel.application, 1)
            val sessionTokens = SharedPreferenceUtils.getSessionTokens(listsViewModel.application)
            val userData = SharedPreferenceUtils.getUserProfile(listsViewModel.application)
            // Any other country code, including a missing profile, gives "3".
            val entityType = if (userData?.countryCode == "C.C") "2" else "3"
            if (appTokens != null && sessionTokens != null) {
                // A missing profile sends an empty user id. The success and error callbacks
                // receive listsViewModel so they can report the result through it.
                listsViewModel.catalogRepository.getSmartWishListProducts(
                    Environment.PROD,
                    userData?.userId ?: "",
                    entityType,
                    "0035",
                    "E",
                    appTokens.iaccessToken,
                    appTokens.accessToken,
                    sessionTokens.sessionToken,
                    "exito",
                    SmartWishListSuccess(listsViewModel),
                    SmartWishListError(listsViewModel)
                )
            } else {
                // Without tokens no request is sent, so the dialog shown above is hidden here.
                // Both posts are still pending, so observers see only false.
                listsViewModel.isDialogVisible.postValue(false)
            }
        } else {
            // Reloads favorites at most once per set flag, because the flag is cleared before the
            // reload starts.
            if (listsViewModel.hasMorePages) {
                listsViewModel.hasMorePages = false
                listsViewModel.resetAndReloadFavorites()
            }
        }

        binding.backButton.setOnClickListener(FragmentClickListener(this, 8))
        binding.emptyState.retryButton.setOnClickListener(ActionClickListener(this, 4))
        binding.errorState.retryButton.setOnClickListener(SecondaryClickListener(this, 1))
        // Lets the layout's binding expressions observe LiveData for as long as the view lives.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Asks for confirmation before deleting item, and its name fills the title. Only the confirm
     * action sends a request. The cancel lambda is empty.
     */
    fun showDeleteListDialog(item: GetList, position: Int) {
        requireContext().showConfirmDialog(
            ConfirmIDialogModel(
                null,
                "",
                "",
                null,
                getString(R.string.profile_delete_list_title, item.name),
                null,
                null,
                getString(R.string.otp_cancel_modal_reenviar_otp),
                null,
                null,
                getString(R.string.deliverymethods_delete_address)
            ),
            {
                // The position is stored on the view model before the request, so it is already
                // set when either callback runs.
                listsViewModel.pageIndex = position
                // Marks work in progress. It is reset right here if no tokens exist, and otherwise
                // left for the callbacks to handle.
                listsViewModel.isProcessing.postValue(true)
                val appTokens = SharedPreferenceUtils.getAppTokens(listsViewModel.application, 1)
                if (appTokens != null) {
                    listsViewModel.catalogRepository.deleteWishList(
                        Environment.PROD,
                        item.id,
                        appTokens.iaccessToken,
                        appTokens.accessToken,
                        "exito",
                        DeleteSuccessCallback(listsViewModel),
                        DeleteErrorCallback(listsViewModel)
                    )
                } else {
                    listsViewModel.isProcessing.postValue(false)
                }
            },
            {}
        ).show()
    }

    /**
     * Built when the fragment is constructed, from three method references. Each of the three
     * handlers ends by calling backHandler.goBack().
     */
    val backHandler = OnBackActions(
        ::onBackNoAction,
        ::onBackAdded,
        ::onBackUpdated
    )

    private fun onBackNoAction() {
        backHandler.goBack()
    }

    // A newly created list goes to the top and a confirmation message is shown.
    private fun onBackAdded(list: GetList) {
        listsViewModel.isCreatingList.postValue(false)
        // Inserting at 0 moves the existing lists down one place. With [A, B], adding N gives [N,
        // A, B].
        listsViewModel.wishLists.add(0, list)
        listsViewModel.snackbarMessage.postValue("Lista \u201d" + list.name + "\u201d creada")
        listsViewModel.isSnackbarVisible.postValue(true)
        // Unlike the rename path, adding a list also posts a refresh and clears isCreatingList.
        listsViewModel.isRefreshing.postValue(true)
        listsViewModel.updateLists()
        backHandler.goBack()
    }

    // A renamed list replaces the one at the same index.
    private fun onBackUpdated(list: GetList, index: Int) {
        listsViewModel.snackbarMessage.postValue("Nombre de lista cambiado por \u201d" + list.name + "\u201d")
        listsViewModel.isSnackbarVisible.postValue(true)
        // index must be a valid position in wishLists, or the assignment throws. The list is
        // changed in place before updateLists runs.
        listsViewModel.wishLists[index] = list
        listsViewModel.updateLists()
        backHandler.goBack()
    }

    /**
     * Starts true for each new fragment instance and becomes false on the first onCreateView.
     */
    var isFirstLoad = true
    var query: String = ""

    companion object {
        const val INITIAL_INDEX = 0
    }
}
