/*
 * Shows the user's shopping lists in a recycler view and handles creating, renaming, deleting and
 * opening a list. The lists, the adapter and the loading state live in a view model shared with
 * the parent fragment, so they outlast this fragment's view; the fragment wires the adapter's
 * events and the view model's LiveData to observers on each view creation. Create and rename
 * results come back through the add-list dialog's callbacks, which edit the shared list and
 * refresh it. On resume, the title left on MainActivity decides whether the delivery-methods
 * bottom menu opens, and that menu's result goes to handleNavigation.
 */
package com.syverio.appcompania.views.lists.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import app.shared.appcompania.shared.cache.AppDatabase
import app.shared.appcompania.shared.cache.AppDatabaseQueries

import com.syverio.appcompania.R
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.syverio.appcompania.models.utilities.ConfirmIDialogModel
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.lists.ListsViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.FirebasePerformance
import com.squareup.sqldelight.android.AndroidSqliteDriver

import kotlinx.coroutines.launch

import unnamed.ActivityMainBinding
import unnamed.AddListDialog
import unnamed.AppTokensHelper
import unnamed.BaseFragment
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.DriverFactory
import unnamed.FirstClickListener
import unnamed.FragmentMyListsBinding
import unnamed.GetList
import unnamed.ListAdapter
import unnamed.ListEventObserver
import unnamed.ListFlagObserver
import unnamed.ListMessageObserver
import unnamed.ListObserver
import unnamed.ListStateObserver
import unnamed.SecondClickListener
import unnamed.StorageDataHelper
import unnamed.showConfirmDialog

class MyListsFragment : BaseFragment() {

    lateinit var binding: FragmentMyListsBinding

    /**
     * Scoped to the parent fragment, so this fragment, the parent and any sibling scoped the same
     * way share one instance; requireParentFragment throws if this fragment is not nested.
     */
    val listsViewModel: ListsViewModel by viewModels(ownerProducer = { requireParentFragment() })

    private val cartViewModel: CartViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Scoped to this fragment alone, unlike the two view models above.
     */
    val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()

    /**
     * The three callbacks cover close-without-change, created and renamed; the last two refresh
     * the shared lists before dismissing.
     */
    val addListDialog = AddListDialog(::onBackNoAction, ::onBackAdded, ::onBackUpdated)

    /**
     * Dismisses its own dialog when it reports "close" and ignores every other value.
     */
    val dismissibleMenu: DialogFragmentWrapper = DialogFragmentWrapper(1) { value ->
        if (value == "close") {
            this@MyListsFragment.dismissibleMenu.dialog?.dismiss()
        }
    }

    /**
     * A var because onResume swaps in a fresh instance when no delivery-method destination is
     * pending; every instance forwards its result to handleNavigation.
     */
    var deliveryMethodsMenu: DialogFragmentWrapper = DialogFragmentWrapper(1) { value ->
        handleNavigation(value)
    }

    var listAdapter: ListAdapter? = null
    /**
     * A field of the fragment instance, not the view, so fetchLists runs once per instance even
     * when the view is recreated from the back stack.
     */
    private var firstLoad: Boolean = true
    /**
     * -1 means no list is chosen; handleNavigation then opens the smart list from string resources
     * instead of an entry of lists.
     */
    var selectedIndex: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        deliveryMethodsMenu.isMenuShown = true

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_my_lists, container, false)

        binding.viewModel = listsViewModel

        if(firstLoad) {
            listsViewModel.fetchLists()
            firstLoad = false
            val storageDataHelper = StorageDataHelper(requireContext())
            val orderBy = ""
            storageDataHelper.putString("orderBy", orderBy)
        }
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter belongs to the shared view model, so the same adapter and its data are
        // reattached after each view recreation.
        binding.recyclerView.adapter = listsViewModel.listAdapter

        binding.fabAddList.setOnClickListener(FirstClickListener(this, 25))

        binding.includedLayout.actionButton.setOnClickListener(SecondClickListener(this, 26))

        // Each observer is tied to viewLifecycleOwner, so it is dropped when the view is destroyed
        // and not stacked again on the next onCreateView.
        listsViewModel.showEmpty.observe(viewLifecycleOwner, ListObserver(this@MyListsFragment, 0))

        listsViewModel.listsState.observe(viewLifecycleOwner, ListStateObserver(this@MyListsFragment, 0))

        listsViewModel.listAdapter.selectedListEvent.observe(viewLifecycleOwner, ListEventObserver(this@MyListsFragment, 0))

        listsViewModel.listAdapter.deleteEvent.observe(viewLifecycleOwner, ListFlagObserver(this@MyListsFragment, 0))

        listsViewModel.hasError.observe(viewLifecycleOwner, ListMessageObserver(this@MyListsFragment, 0))

        listsViewModel.listAdapter.actionEvent.observe(viewLifecycleOwner, ListObserver(this@MyListsFragment, 1))

        listsViewModel.listAdapter.renameEvent.observe(viewLifecycleOwner, ListStateObserver(this@MyListsFragment, 1))

        localOrderFormViewModel.syncFinished.observe(viewLifecycleOwner, ListFlagObserver(this@MyListsFragment, 1))

        listsViewModel.navigationEvent.observe(viewLifecycleOwner, ListMessageObserver(this@MyListsFragment, 1))

        listsViewModel.isLoading.observe(viewLifecycleOwner, ListObserver(this@MyListsFragment, 2))

        listsViewModel.isListEmpty.observe(viewLifecycleOwner, ListStateObserver(this@MyListsFragment, 2))

        listsViewModel.hasMorePages.observe(viewLifecycleOwner, ListEventObserver(this@MyListsFragment, 1))

        // Lets the data-bound layout observe LiveData on binding.viewModel.
        binding.lifecycleOwner = this@MyListsFragment

        return binding.root
    }

    /**
     * On confirm, records the position in deletePosition and posts hasMorePages as true before
     * fetching tokens. With no tokens it posts false again and sends no delete request. The cancel
     * action does nothing.
     */
    fun showDeleteListConfirm(list: GetList, position: Int) {
        val confirmModel = ConfirmIDialogModel(
            null,
            "",
            "",
            null,
            getString(R.string.profile_delete_list_title, list.name),
            null,
            null,
            getString(R.string.otp_cancel_modal_reenviar_otp),
            null,
            null,
            getString(R.string.deliverymethods_delete_address)
        )

        showConfirmDialog(requireContext(), confirmModel, {
            val viewModel = listsViewModel
            val listId = list.id
            viewModel.deletePosition = position
            viewModel.hasMorePages.postValue(true)
            val tokens: GetAppTokens? = AppTokensHelper.getAppTokens(viewModel.application, 1)
            if (tokens != null) {
                viewModel.launch { viewModel.deleteList(tokens, listId) }
            } else {
                viewModel.hasMorePages.postValue(false)
            }
        }, {}).show()
    }

    private fun onBackNoAction() {
        addListDialog.dismiss()
    }

    /**
     * postValue delivers on the main thread later, so observers see these values after this method
     * returns. The new list is inserted at index 0, so it comes first before refreshLists runs.
     */
    private fun onBackAdded(list: GetList) {
        val viewModel = listsViewModel
        viewModel.isListEmpty.postValue(false)
        val analytics = FirebaseAnalytics.getInstance(viewModel.application)
        val listName = list.name
        val bundle = Bundle()
        bundle.putString("section", "Mis listas de mercado")
        bundle.putString("name_market_list", listName)
        bundle.putString("origin", "app")
        analytics.logEvent("view_market_list", bundle)
        viewModel.lists.add(0, list)
        viewModel.message.postValue("Lista \u201d${list.name}\u201d creada")
        viewModel.showEmpty.postValue(true)
        viewModel.refreshLists()
        addListDialog.dismiss()
    }

    /**
     * position must be a valid index into lists, or the assignment throws before the cache is
     * touched or the dialog is dismissed.
     */
    private fun onBackUpdated(list: GetList, position: Int) {
        val viewModel = listsViewModel
        viewModel.message.postValue("Nombre de lista cambiado por \u201d${list.name}\u201d")
        viewModel.showEmpty.postValue(true)
        viewModel.lists[position] = list

        // Drop the cached entries of type "WL" so they are loaded again
        val driverFactory = DriverFactory(viewModel.application)
        // Opens its own driver on "cache.db" for this one delete and closes it before
        // refreshLists.
        val driver = AndroidSqliteDriver(AppDatabase.Schema, driverFactory.context, "cache.db")
        val appDatabaseQueries: AppDatabaseQueries = AppDatabase(driver).appDatabaseQueries
        FirebasePerformance.getInstance()
        appDatabaseQueries.removeEntryByAgeOlderByType(System.currentTimeMillis() - 0L, "WL")
        driver.close()

        viewModel.refreshLists()
        addListDialog.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Read before any change; the two matching branches clear currentTitle so a later resume
        // does not open the menu again.
        val navigationDestination = (activity as MainActivity).currentTitle

        if (navigationDestination == getString(R.string.deliverymethods_my_address_navigate) ||
            navigationDestination == getString(R.string.deliverymethods_buy_and_collect_navigate)
        ) {
            val menu = deliveryMethodsMenu
            menu.isMenuShown = true
            // Passes currentTitle before it is cleared on the next line, so this order is
            // required.
            menu.updateNavigation((activity as MainActivity).currentTitle)
            (activity as MainActivity).currentTitle = ""
            showDeliveryMethodsMenu()
        } else if (navigationDestination == getString(R.string.deliverymethods_buy_recieve_order_navigate)) {
            val menu = deliveryMethodsMenu
            menu.isMenuShown = true
            menu.pendingNavigation = ""
            (activity as MainActivity).currentTitle = ""
            showDeliveryMethodsMenu()
        }else{
            // No pending destination, so the previous menu is replaced by a new instance with the
            // same callback and an empty pending navigation.
            val menu = DialogFragmentWrapper(1){ value ->
                handleNavigation(value)
            }
            deliveryMethodsMenu = menu
            menu.isMenuShown = true
            menu.pendingNavigation = ""
        }
        // Resets the flag before syncing, so each true value triggers syncOrderForm(true) only
        // once.
        if (listsViewModel.errorMessage.value == true) {
            listsViewModel.errorMessage.value = false
            localOrderFormViewModel.syncOrderForm(true)
        }

        (activity as AppCompatActivity).supportActionBar?.show()
        ((activity as MainActivity).binding as ActivityMainBinding).bottomNavigation.visibility = View.VISIBLE
    }

    fun showDeliveryMethodsMenu(){
        deliveryMethodsMenu.show(requireActivity().supportFragmentManager, "HomeMyShoppingDeliveryMethodsBottomMenu")
    }

    /**
     * Handles only "MyShopping" and the empty string; any other value is ignored.
     */
    fun handleNavigation(destination: String){
        if(destination == "MyShopping"){
            // dismiss can throw if the menu is not attached, which is expected here.
            try{
                deliveryMethodsMenu.dismiss()
            }catch (exception: Exception){
                // the menu may not be showing; nothing to dismiss
            }
            // Guards the index. With 3 lists, selectedIndex 1 opens lists[1], -1 opens the smart
            // list, and 5 opens nothing.
            if(selectedIndex < listsViewModel.lists.size) {
                if (selectedIndex != -1) {
                    val idList = listsViewModel.lists[selectedIndex].id
                    val nameList = listsViewModel.lists[selectedIndex].name
                    findNavController().navigate(MyListsMainFragmentDirections.actionMyListsMainFragmentToHomeMyShoppingFragment(idList, nameList))
                } else {
                    val smartListId = resources.getString(R.string.smartlist_id)
                    val smartListName = resources.getString(R.string.smartlist_name)
                    val action = MyListsMainFragmentDirections.actionMyListsMainFragmentToHomeMyShoppingFragment(smartListId, smartListName)
                    findNavController().navigate(action)
                }
            }
            // Posts null afterwards, even when nothing was opened, so the selection event does not
            // fire again for the old value.
            listsViewModel.listAdapter.selectedListEvent.postValue(null)
        }else if(destination == ""){
            try{
                deliveryMethodsMenu.dismiss()
            }catch (exception: Exception){
                // the menu may not be showing; nothing to dismiss
            }
        }
    }

    companion object {
        const val DEFAULT_ARG: Int = 0
    }
}
