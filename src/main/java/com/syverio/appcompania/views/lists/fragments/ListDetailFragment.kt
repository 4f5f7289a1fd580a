/*
 * Shows the products of one saved shopping list in a single RecyclerView and keeps them in step
 * with updates pushed by the list's repository. onCreateView inflates the binding, requests the
 * cart, joins the header, product and footer adapters, and connects click listeners and LiveData
 * observers to the shared ListDetailViewModel. onViewCreated then chooses between a normal list,
 * fetched from the web service, and the last-order list, rebuilt from JSON kept in shared
 * preferences, and gives the repository a listener. That listener edits the view model's
 * productDetailList and products together, so the two lists must stay index-aligned, and tells the
 * products adapter about each insert, change or removal.
 */
package com.syverio.appcompania.views.lists.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lists.ProductDetailLists
import com.syverio.appcompania.models.lists.UpdateMyListProduct
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.lists.ListDetailViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingContingencyMessagesViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.launch
import repository.cart.CartRepository
import unnamed.ActivityMainBinding
import unnamed.BaseFragment
import unnamed.BlockClickListener
import unnamed.CartErrorCallback
import unnamed.CartSuccessCallback
import unnamed.ConsumeClickListener
import unnamed.Environment
import unnamed.FragmentActionClickListener
import unnamed.FragmentClickListener
import unnamed.FragmentListDetailBinding
import unnamed.IdleClickListener
import unnamed.ListDetailActionClickListener
import unnamed.ListDetailBackClickListener
import unnamed.ListDetailClickListener
import unnamed.ListDetailCountObserver
import unnamed.ListDetailEventObserver
import unnamed.ListDetailFragmentArgs
import unnamed.ListDetailMessageObserver
import unnamed.ListDetailRepository
import unnamed.ListDetailResultObserver
import unnamed.ListDetailStateObserver
import unnamed.ListDetailToggleClickListener
import unnamed.SessionManager
import unnamed.SoftCodeTraffic
import unnamed.StaticClickListener

class ListDetailFragment : BaseFragment() {

    lateinit var binding: FragmentListDetailBinding
    val contingencyMessagesViewModel: MyShoppingContingencyMessagesViewModel by viewModels()
    val highDemandViewModel: MyShoppingHighDemandViewModel by viewModels()
    /**
     * The factory receives the activity's application and the navigation arguments read from this
     * fragment's bundle. The delegate is lazy, so it resolves on first access, and the arguments
     * must already be set by then.
     */
    val listDetailViewModel: ListDetailViewModel by viewModels { ListDetailViewModel.Factory(requireActivity().application, ListDetailFragmentArgs.fromBundle(requireArguments())) }
    private val cartViewModel: CartViewModel by viewModels()
    val localOrderFormViewModel : LocalOrderFormViewModel by viewModels()

    private var initialized = true

    /**
     * Turns off both delete mode and edit mode on the view model so the list goes back to its
     * plain browsing state.
     */
    fun resetFlags() {
        listDetailViewModel.isDeleteMode.value = false
        listDetailViewModel.isEditMode.value = false
    }
    /**
     * A null flag counts as false, so only an explicit true gives the dark yellow list colour and
     * every other value gives the primary colour. Nothing happens while the fragment is detached
     * and activity is null.
     */
    fun updateStatusBarColor(isFilterApplied: Boolean?) {
        if (isFilterApplied == true) {
            activity?.let {
                it.window.statusBarColor = ContextCompat.getColor(it.applicationContext, R.color.color_status_bar_dark_yellow_lists)
            }
        } else {
            activity?.let {
                it.window.statusBarColor = ContextCompat.getColor(it.applicationContext, R.color.color_primary)
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_list_detail, container, false)
        binding.viewModel = listDetailViewModel

        // Inside apply, this is the view model, so it serves as the application context source and
        // as the target of both cart callbacks.
        listDetailViewModel.apply {
            try {
                val jackSonManager = SessionManager
                val jackTokens = jackSonManager.getAppTokens(this.appContext, 1)
                val user = jackSonManager.getSessionData(this.appContext)
                // The !! operators turn a missing orderFormId or missing tokens into an exception,
                // which the catch below routes to getCartError just like any other failure of the
                // call.
                CartRepository().getCart(Environment.PROD, user?.orderFormId!!, jackTokens!!.iaccessToken, jackTokens.accessToken, "exito", CartSuccessCallback(this), CartErrorCallback(this))
            } catch (e: Exception) {
                getCartError()
            }
        }
        // ConcatAdapter shows the three adapters one after another in this order, so the products
        // begin after all header rows and the footer comes after the last product.
        val myListDetailAdapter = ConcatAdapter(
            listDetailViewModel.headerAdapter, listDetailViewModel.productsAdapter, listDetailViewModel.footerAdapter)
        binding.recyclerProducts.adapter = myListDetailAdapter
        binding.recyclerProducts.layoutManager = LinearLayoutManager(context)

        binding.viewDeleteOverlay.setOnClickListener(ListDetailClickListener.INSTANCE)
        binding.viewEditOverlay.setOnClickListener(ConsumeClickListener.INSTANCE)
        // The same view later gets StaticClickListener, and because a later setOnClickListener
        // replaces the earlier one, that later listener is the one in effect.
        binding.viewOptionsOverlay.setOnClickListener(BlockClickListener.INSTANCE)
        binding.viewMenuOverlay.setOnClickListener(IdleClickListener.INSTANCE)
        binding.buttonFilter.setOnClickListener(ListDetailToggleClickListener(this, 1))
        binding.layoutSearch.buttonClear.setOnClickListener(ListDetailActionClickListener(this, 2))
        binding.layoutHeader.buttonBack.setOnClickListener(ListDetailBackClickListener(this, 1))

        binding.buttonShare.setOnClickListener(
            FragmentClickListener(
                this,
                23,
            )
        )
        // Every observer is bound to viewLifecycleOwner, so it is removed when the view is
        // destroyed and a recreated view registers fresh ones without piling up duplicates.
        listDetailViewModel.errorMessage.observe(viewLifecycleOwner,
            ListDetailEventObserver(this, 4)
        )
        listDetailViewModel.navigationEvent.observe(viewLifecycleOwner,
            ListDetailMessageObserver(this, 4)
        )
        listDetailViewModel.isDeleteMode.observe(viewLifecycleOwner, ListDetailStateObserver(this, 0))
        listDetailViewModel.listDetail.observe(viewLifecycleOwner, ListDetailCountObserver(this, 0))
        listDetailViewModel.cartResponse.observe(viewLifecycleOwner, ListDetailResultObserver(this, 0))
        listDetailViewModel.deleteResponse.observe(viewLifecycleOwner,
            ListDetailEventObserver(this, 0)
        )
        listDetailViewModel.addToCartResponse.observe(viewLifecycleOwner,
            ListDetailMessageObserver(this, 0)
        )
        listDetailViewModel.isSelectAll.observe(viewLifecycleOwner, ListDetailStateObserver(this, 1))
        listDetailViewModel.selectedCount.observe(viewLifecycleOwner, ListDetailCountObserver(this, 1))
        listDetailViewModel.totalPrice.observe(viewLifecycleOwner, ListDetailResultObserver(this, 1))
        listDetailViewModel.updateResponse.observe(viewLifecycleOwner,
            ListDetailEventObserver(this, 1)
        )
        listDetailViewModel.isLoading.observe(viewLifecycleOwner, ListDetailMessageObserver(this, 1))
        listDetailViewModel.isFilterApplied.observe(viewLifecycleOwner, ListDetailCountObserver(this, 2))
        listDetailViewModel.shareEvent.observe(viewLifecycleOwner, ListDetailResultObserver(this, 2))
        listDetailViewModel.productsLoaded.observe(viewLifecycleOwner,
            ListDetailEventObserver(this, 2)
        )
        contingencyMessagesViewModel.contingencyMessage.observe(viewLifecycleOwner, ListDetailMessageObserver(this, 2))
        listDetailViewModel.isLastOrder.observe(viewLifecycleOwner, ListDetailStateObserver(this, 2))
        highDemandViewModel.highDemandMessage.observe(viewLifecycleOwner, ListDetailCountObserver(this, 3))
        highDemandViewModel.isHighDemand.observe(viewLifecycleOwner, ListDetailResultObserver(this, 3))
        localOrderFormViewModel.orderForm.observe(viewLifecycleOwner,
            ListDetailEventObserver(this, 3)
        )
        listDetailViewModel.removeEvent.observe(viewLifecycleOwner, ListDetailMessageObserver(this, 3))
        binding.buttonMyLists.setOnClickListener(ListDetailActionClickListener(this, 0))
        binding.viewOptionsOverlay.setOnClickListener(StaticClickListener.INSTANCE)
        binding.buttonAddToCart.setOnClickListener(
            FragmentActionClickListener(
                this,
                25,
            )
        )
        binding.buttonSort.setOnClickListener(
            ListDetailToggleClickListener(
                this,
                0,
            )
        )
        binding.buttonContinue.setOnClickListener(ListDetailActionClickListener(this, 1))
        binding.layoutToolbar.imageBack.setOnClickListener(ListDetailBackClickListener(this, 0))
        // Each String delivered through the view model's softCodeState is passed to
        // onFetchGrisSoft.
        SoftCodeTraffic(requireContext(), lifecycleScope, listDetailViewModel.softCodeState, viewLifecycleOwner).observe { x: String ->
            onFetchGrisSoft(x)
        }
        listDetailViewModel.showEmptyState.observe(viewLifecycleOwner,
            ListDetailResultObserver(this, 4)
        )
        // Data binding needs a lifecycle owner so that LiveData bound in the layout refreshes the
        // views.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Whenever this fragment goes away it shows the activity's bottom navigation again and resets
     * the status bar to the primary colour. The cast requires the host to be MainActivity.
     */
    override fun onDestroy() {
        super.onDestroy()
        ((activity as MainActivity).getViewBinding() as ActivityMainBinding).bottomNavigation.visibility = View.VISIBLE
        activity?.let {
            it.window.statusBarColor = ContextCompat.getColor(it.applicationContext, R.color.color_primary)
        }
    }

    override fun onResume() {
        super.onResume()
        // A non-empty title on MainActivity makes the fragment trigger a back press as soon as it
        // resumes, which leaves this screen.
        if ((activity as MainActivity).currentTitle.isNotEmpty()){
            requireActivity().onBackPressed()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading is switched on before the coroutine starts and is switched off by
        // onProductsLoaded or onRequestResult.
        listDetailViewModel.setLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
            val scope = this
            val arguments: ListDetailFragmentArgs by navArgs()
            // Last-order mode is chosen purely by comparing the list name argument with the
            // localized repetir_ultimo_pedido string.
            val isLastShoppingQueryString = arguments.getListName() == requireContext().getString(R.string.repetir_ultimo_pedido)

            // A null value means a normal list that must be fetched. A non-null value, which can
            // be empty, means last-order mode and is what gets regenerated further down.
            val tempData: List<ProductDetailLists>? = if (isLastShoppingQueryString) {
                listDetailViewModel.isLastOrder.value = true
                binding.buttonContinue.visibility = View.GONE
                val jackSonManager = Gson()
                val shared = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
                val listString = shared.getString("ProductItemListLastOrder", "")
                // Carga los datos de compras recientes desde las preferencias compartidas
                if (listString.isNullOrEmpty()) {
                    // Si no hay datos, usa una lista vacía
                    arrayListOf()
                } else {
                    // The anonymous TypeToken subclass keeps the generic List<ProductDetailLists>
                    // type so that Gson can build the list elements.
                    jackSonManager.fromJson<List<ProductDetailLists>>(listString, object : TypeToken<List<ProductDetailLists>>() {}.type)
                }
            } else {
                null
            }

            val callbacks = object: ListDetailRepository.Listener {
                override fun onProductUpdated(updateData: UpdateMyListProduct) {
                    // tempList is the view model's own productDetailList rather than a copy, so
                    // every change below happens in place and is seen by the adapter through
                    // setItems.
                    val tempList = listDetailViewModel.productDetailList
                    listDetailViewModel.productsAdapter.setItems(tempList)
                    // The first update of a batch empties both parallel lists before the event is
                    // applied, so a repeated load starts from nothing and never doubles the rows.
                    if (updateData.isFirst) {
                        tempList.clear()
                        listDetailViewModel.productsAdapter.notifyDataSetChanged()
                        listDetailViewModel.products.clear()
                    }
                    val listEvent = updateData.event
                    when (listEvent) {
                        // Event 0 always appends. The position comes from indexOf, which uses
                        // equality, so the first element equal to the new row is the one reported
                        // as inserted.
                        0 -> {
                            val savedListFromDetail =
                                listDetailViewModel.mapProductDetail(updateData.product, updateData.amount)
                            tempList.add(savedListFromDetail)
                            val position = tempList.indexOf(savedListFromDetail)
                            listDetailViewModel.productsAdapter.notifyItemInserted(position)
                            listDetailViewModel.products.add(updateData.product) }

                        1 -> {
                            // Rows are matched on itemId by content. A match is updated in place,
                            // while an unknown itemId falls through to the append branch below.
                            val indexSelectedLists = tempList.indexOfFirst {
                                it.itemId.contentEquals(updateData.product.itemId)
                            }
                            if (indexSelectedLists>= 0){
                                val product = updateData.product
                                val oldValue = tempList[indexSelectedLists]
                                // Amount and selection come from the existing row so that the
                                // user's choices survive a refresh. A null seller becomes an empty
                                // string and a null price or discount becomes 0.0.
                                val updatedList =   ProductDetailLists(
                                    product.id,
                                    product.itemId,
                                    product.productId,
                                    product.productName,
                                    product.sellerId,
                                    product.seller ?: "",
                                    product.urlList,
                                    product.price ?: 0.0,
                                    product.discountPercent ?: 0.0,
                                    product.allowAddCart,
                                    product.hasUnitMultiplier,
                                    product.isAvailable,
                                    product.productInfo,
                                    product.thumbnailImageUrl,
                                    oldValue.amount,
                                    oldValue.selected,
                                    product.itemMeasurementUnit,
                                    product.unitMultiplier,
                                    true,
                                    product.categories
                                )
                                // Solo se actualiza si cambió el precio, el descuento o la disponibilidad para el carrito
                                val isDifferent = updatedList.price != oldValue.price ||
                                        updatedList.discountPercent != oldValue.discountPercent ||
                                        updatedList.allowAddCart != oldValue.allowAddCart
                                // A null price, mapped to 0.0, compared with a stored 0.0 is not
                                // treated as a change. For example, 10.0 becoming 12.0 replaces
                                // the row, but a new product name with the same price, discount
                                // and allowAddCart leaves the row untouched.
                                if (isDifferent ) {
                                    tempList[indexSelectedLists] = updatedList
                                    listDetailViewModel.productsAdapter.notifyItemChanged(indexSelectedLists)
                                    // products is written at the same index as tempList, which
                                    // depends on the two lists staying index-aligned.
                                    listDetailViewModel.products[indexSelectedLists] = updateData.product
                                }

                            } else {
                                val savedListFromDetail =
                                    listDetailViewModel.mapProductDetail(updateData.product, updateData.amount)
                                tempList.add(savedListFromDetail)
                                val position = tempList.indexOf(savedListFromDetail)
                                listDetailViewModel.productsAdapter.notifyItemInserted(position)
                                listDetailViewModel.products.add(updateData.product) }
                        }
                        2 -> {
                            // Event 2 removes the matching row from both lists at the same index.
                            // When nothing matches, neither list changes.
                            val indexSelectedLists = tempList.indexOfFirst {
                                it.itemId.contentEquals(updateData.product.itemId)
                            }
                            if (indexSelectedLists >= 0) {
                                tempList.removeAt(indexSelectedLists)
                                listDetailViewModel.productsAdapter.notifyItemRemoved(indexSelectedLists)
                                listDetailViewModel.products.removeAt(indexSelectedLists)
                                // Removing the last row posts isListEmpty as true, and postValue
                                // also works when this runs off the main thread.
                                if(tempList.isEmpty()){
                                    listDetailViewModel.isListEmpty.postValue(true)
                                }
                            }}
                    }
                    // This runs for every event, including unknown values that the when ignores,
                    // and productDetailItems is then set to the same mutable list instance.
                    if(isLastShoppingQueryString) {   listDetailViewModel.onLastOrderUpdated() }
                    listDetailViewModel.productDetailItems.value = tempList
                }

                override fun onProductsLoaded() {
                    val temProductsId = listDetailViewModel.products
                    // Each product's categories must be non-null and hold at least two entries,
                    // and the second entry needs at least three slash-separated parts. For
                    // example, "/a/fresh-fruit/" splits into "", "a", "fresh-fruit", "", so "fresh
                    // fruit" is recorded.
                    for (product in 0 until  temProductsId.size) {
                        listDetailViewModel.categoryNames.add(temProductsId[product].categories!![1].split("/")[2].replace('-', ' ')  )
                    }
                    // categoryNames keeps repeated names, and distinct() turns them into the
                    // category list with each name once, in the order first seen.
                    listDetailViewModel.categories = listDetailViewModel.categoryNames.distinct()
                    listDetailViewModel.isRequestFinished = true
                    listDetailViewModel.productsLoaded.value = true
                    listDetailViewModel.setLoading(false)
                    // An empty products list leads to onEmptyResult(true), which shows the empty
                    // state that fits the current mode.
                    if(listDetailViewModel.products.isEmpty()) {
                        onEmptyResult(true)
                    }
                }

                override fun onRequestResult(isSuccess : Boolean) {
                    listDetailViewModel.isRequestFinished = true
                    // On failure the error dialog's action signs the user out and pops this
                    // fragment off the back stack. Loading is switched off in both the success and
                    // the failure case.
                    if(!isSuccess) {
                        showErrorDialog(context) {  onSignOut()
                            this@ListDetailFragment.findNavController().popBackStack() }
                    }
                    listDetailViewModel.setLoading(false) }
                override fun onEmptyResult(isLastShopping: Boolean) {
                    listDetailViewModel.isRequestFinished = true
                    // In normal mode showEmptyState follows the flag in both directions. In
                    // last-order mode only true has an effect and makes the empty last-order
                    // layout visible, while false leaves it as it is.
                    if (!isLastShoppingQueryString) {
                        listDetailViewModel.showEmptyState.value = isLastShopping
                    } else if(isLastShopping) {
                        binding.layoutEmptyLastOrder.visibility = View.VISIBLE }
                }}


            val b = listDetailViewModel.listDetailRepository
            // listId must already hold a String, or the !! and the cast throw.
            val dl = listDetailViewModel.listId.value!! as String
            // For a normal list two coroutines run side by side in the same scope: one fetches the
            // list from the web service and one collects regenerated products, and both report
            // through the same callbacks.
            if (tempData==null) {
                b.isLoadFinished = false
                scope.launch { b.getListDetailWebService(scope, dl, callbacks) }
                scope.launch { b.collectRegeneratedProducts(callbacks) }
            } else {
                with(b){
                    // Last-order mode starts only when lastDp is non-null. It registers lastDp
                    // with the repository, increases refreshProductsBatch by one and regenerates
                    // the rows from the stored data. When lastDp is null, no request is made.
                    lastDp?.let {
                        registerListener(it)
                        refreshProductsBatch += 1
                        scope.launch { regenerate(scope, tempData, callbacks) } }
                }
            }

        }
    }

}
