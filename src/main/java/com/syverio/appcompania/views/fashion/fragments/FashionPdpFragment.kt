/*
 * Shows a fashion product detail screen: it loads the product through the catalog repository,
 * switches between loading, content and error layouts, and lets the user add the selected SKU to
 * the cart or buy it now. onCreateView binds the layout and, once per fragment instance, wires the
 * Firestore config and ticket listeners, the messages adapter and the first product load.
 * onViewCreated attaches the image pager, click listeners and LiveData observers for each new
 * view. Cart actions go from handleCommand through trackAddToCart, which logs an analytics event,
 * to checkStockAndAdd and applyItemChange, which keep the cart on one sales channel and may open
 * the shopping screen.
 */
package com.syverio.appcompania.views.fashion.fragments

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.perf.FirebasePerformance
import repository.catalog.CatalogRepository
import unnamed.ActionClickListener
import unnamed.ActionFashionPdpToMyShopping
import unnamed.AppUtils
import unnamed.BaseFragment
import unnamed.BottomQuantityPicker
import unnamed.CartClickListener
import unnamed.CategoriesClickListener
import unnamed.CategoryUtils
import unnamed.ConfigSuccessListener
import unnamed.CustomSnackbar
import unnamed.MyShoppingDeliveryMethodsBottomMenu as DialogFragmentWrapper
import unnamed.DialogUtils
import unnamed.Environment
import unnamed.FashionPdpCommand
import unnamed.FashionPdpFragmentArgs
import unnamed.FirebaseListeners
import unnamed.FragmentFashionPdpBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.ImagesScrollListener
import unnamed.IncreaseQuantityAction
import unnamed.LifecycleUtils
import unnamed.MessageClickListener
import unnamed.MessagesAdapter
import unnamed.NetworkChecker
import unnamed.OrderItem
import unnamed.PageIndicatorDecoration
import unnamed.PdpItemObserver
import unnamed.PdpResultObserver
import unnamed.PdpSellerObserver
import unnamed.PdpStateObserver
import unnamed.PdpValueObserver
import unnamed.ProductDetailErrorCallback
import unnamed.ProductDetailSuccessCallback
import unnamed.ProfileClickListener
import unnamed.PromotionTextCallback
import unnamed.QuantityPickerListener
import unnamed.SharedPreferenceUtils
import unnamed.StateCollector
import unnamed.StorageDataHelper
import unnamed.TicketsSnapshotListener
import unnamed.ToolbarClickListener
import unnamed.ViewModelUtils
import unnamed.getAccessToken
import unnamed.getIaccessToken

/**
 * Reads tokens, sales channel and order form id from shared preferences into FashionPdpViewModel,
 * which the product request and cart calls then use.
 */
class FashionPdpFragment : BaseFragment() {

    lateinit var binding: FragmentFashionPdpBinding
    /**
     * Assigned only in showDeliveryMethodsMenu, so it must not be read before that menu has been
     * opened once.
     */
    lateinit var bottomMenuFragment: DialogFragmentWrapper

    /**
     * These three view models are scoped to this fragment, so their state lasts across view
     * recreation while the fragment instance stays on the back stack.
     */
    val cartViewModel: CartViewModel by viewModels()
    val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()

    val fashionPdpViewModel : FashionPdpViewModel by viewModels()

    /**
     * A field rather than a view property, so the one-time setup in onCreateView runs once per
     * fragment instance and not again when the view is rebuilt after returning from another
     * screen.
     */
    private var firstLoad = true

    /**
     * Kept so onDestroy can detach the Firestore snapshot listener that onCreateView registers
     * once.
     */
    private var ticketsRegistration: ListenerRegistration? = null

    /**
     * Held as a string from the navigation arguments and parsed with toLong for the analytics
     * index; a non-numeric value would throw NumberFormatException in trackAddToCart.
     */
    private var position: String = "0"

    /**
     * Filled from the navigation arguments and sent as the analytics list name and list id.
     */
    private var listName = ""

    private var listId = ""

    lateinit var storageDataHelper: StorageDataHelper
    /**
     * Set on every onResume, so it is only valid after the first resume.
     */
    lateinit var window: Window
    /**
     * Activity-scoped, so this instance is shared with the host activity and other fragments
     * rather than created for this screen.
     */
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_fashion_pdp, container, false)
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.setViewModel(fashionPdpViewModel)
        storageDataHelper = StorageDataHelper(requireContext())
        // The double-bang throws NullPointerException when no order form data is stored, so a
        // saved order form is a precondition for opening this screen.
        fashionPdpViewModel.salesChannel = SharedPreferenceUtils.getOrderFormData(requireContext())!!.salesChannel
        cartViewModel.setSearchText(SharedPreferenceUtils.getOrderFormData(requireContext())!!.orderFormId)

        // Firestore failures here are caught and only logged, so the screen still loads the
        // product when Firebase is unavailable.
        if (firstLoad){
            val model = fashionPdpViewModel
            try {
                val db = FirebaseFirestore.getInstance()
                db.collection("appConfig").get()
                    .addOnSuccessListener(ConfigSuccessListener(model, 6))
                    .addOnFailureListener(FirebaseListeners.LOG_FAILURE)
            } catch (e: Exception) {
                Log.d("ViewModel", "error firebase")
            }
            try {
                val db = FirebaseFirestore.getInstance()
                val query: Query = db.collection("nativeTicketsMessages")
                // The registration is stored so the listener is removed in onDestroy; without that
                // it would keep delivering snapshots after the fragment is gone.
                ticketsRegistration = query.addSnapshotListener(TicketsSnapshotListener(model, 1))
            } catch (e: Exception) {
                Log.d("ViewModel", "error firebase")
            }
            // The adapter is pushed through the view model so the data-bound layout picks it up;
            // the cast throws ClassCastException if messagesAdapter is not a MutableLiveData.
            val adapter = MessagesAdapter(model.messages, MessageClickListener(model))
            (model.messagesAdapter as MutableLiveData<RecyclerView.Adapter<*>>).value = adapter
            adapter.notifyDataSetChanged()
            // Observers and data are initialised before the tokens are loaded, and the tokens
            // before loadProductDetail, which reads them from the view model.
            model.initObservers()
            model.initData()
            firstLoad = false
            loadAppTokens()
            loadProductDetail()
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Status bar styling is reapplied on each resume, so it is restored when coming back from
        // another screen.
        window = requireActivity().window
        window.decorView.systemUiVisibility= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(requireContext(), R.color.color_white)
        // The flag is set by navigateToMyShopping, so the order form is refreshed once on
        // returning from the shopping screen and then cleared.
        if (fashionPdpViewModel.isFromFashionCart){
            fashionPdpViewModel.isFromFashionCart = false
            localOrderFormViewModel.refreshOrderForm(true)
        }
        cartViewModel.refreshCart()
        val viewLifecycle = viewLifecycleOwner.lifecycle
        ViewModelUtils.bindToLifecycle(viewLifecycle, "lifecycle", homeActivityViewModel, "homeActivityViewModel", homeActivityViewModel, false)
    }

    override fun onDestroy() {
        // Pairs with the single registration made in onCreateView; clearing the reference prevents
        // a second remove.
        ticketsRegistration?.remove()
        ticketsRegistration = null
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The PagerSnapHelper makes the image list stop on one image per swipe, like a pager.
        val mLinearSnapHelper: SnapHelper = PagerSnapHelper()
        mLinearSnapHelper.attachToRecyclerView(binding.imagesRecycler)

        binding.imagesRecycler.addItemDecoration(PageIndicatorDecoration())

        val recyclerView = binding.imagesRecycler
        recyclerView.adapter
        recyclerView.addOnScrollListener(ImagesScrollListener(this))

        binding.emptyState.setTitle(getString(R.string.fashion_title_empty_detail_product))
        binding.emptyState.setContent(getString(R.string.fashion_content_empty_detail_product))
        binding.emptyState.container.setBackgroundColor(resources.getColor(R.color.color_white))

        // The header's own views are reached through a nullable inner binding, so each listener is
        // attached only when that binding and view exist.
        binding.deliveryHeader.mBinding?.searchInput?.editText?.setOnClickListener(ActionClickListener(this, 0))

        binding.deliveryHeader.mBinding?.searchInput?.isEndIconVisible = binding.deliveryHeader.mBinding?.searchInput?.editText?.text.toString().isNotEmpty()

        binding.deliveryHeader.mBinding?.myShoppingButton?.setOnClickListener(ToolbarClickListener(this, 0))

        binding.deliveryHeader.mBinding?.profileButton?.setOnClickListener(ProfileClickListener(this, 0))

        binding.deliveryHeader.mBinding?.categoriesButton?.setOnClickListener(CategoriesClickListener(this, 0))

        binding.deliveryHeader.mBinding?.cartButton?.setOnClickListener(CartClickListener(this, 1))

        binding.errorView.actionButton.setOnClickListener(ActionClickListener(this, 1))

        binding.addToCartButton.setOnClickListener(CartClickListener(this, 2))

        binding.buyNowButton.setOnClickListener(ActionClickListener(this, 2))

        binding.searchButton.setOnClickListener(ToolbarClickListener(this, 1))

        binding.profileButton.setOnClickListener(ProfileClickListener(this, 1))

        binding.categoriesButton.setOnClickListener(CategoriesClickListener(this, 1))

        binding.shareButton.setOnClickListener(CartClickListener(this, 0))

        // Every observer uses viewLifecycleOwner, so it is dropped when the view is destroyed and
        // registered again on the next onViewCreated, while the fragment-scoped view models keep
        // their values.
        cartViewModel.updateSignal.observe(viewLifecycleOwner, PdpStateObserver(this, 0))
        cartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner, PdpValueObserver(this, 0))
        fashionPdpViewModel.updateItemCallback.observe(viewLifecycleOwner, PdpItemObserver(this, 1))
        fashionPdpViewModel.navigationResult.observe(viewLifecycleOwner, PdpResultObserver(this, 1))
        localOrderFormViewModel.sellersResponse.observe(viewLifecycleOwner, PdpSellerObserver(this, 1))
        fashionPdpViewModel.currentImagePosition.observe(viewLifecycleOwner, PdpResultObserver(this, 2))
        fashionPdpViewModel.onlyInStores.observe(viewLifecycleOwner, PdpStateObserver(this, 2))
        fashionPdpViewModel.showBadge.observe(viewLifecycleOwner, PdpValueObserver(this, 2))

        // Collects the view model's promotions state within the view lifecycle and passes each
        // value to PromotionTextCallback.
        StateCollector(
            requireContext(),
            LifecycleUtils.getScope(this),
            fashionPdpViewModel.promotionsState,
            viewLifecycleOwner
        ).collect(PromotionTextCallback(this))

        fashionPdpViewModel.isBuyEnabledState.observe(viewLifecycleOwner, PdpStateObserver(this, 1))
        fashionPdpViewModel.productData.observe(viewLifecycleOwner, PdpValueObserver(this, 1))
        fashionPdpViewModel.loadErrorMessage.observe(viewLifecycleOwner, PdpItemObserver(this, 2))
        fashionPdpViewModel.sellersAvailable.observe(viewLifecycleOwner, PdpItemObserver(this, 0))
        fashionPdpViewModel.sellers.observe(viewLifecycleOwner, PdpSellerObserver(this, 0))
        fashionPdpViewModel.hideShipping.observe(viewLifecycleOwner, PdpSellerObserver(this, 2))

        // Shows the cart count held in memory at this moment; later values arrive through the
        // observers above.
        updateQuantityText()

        fashionPdpViewModel.cartMessage.observe(viewLifecycleOwner, PdpResultObserver(this, 0))
    }

    fun hideLoader(){
        // Changes only the view model's loading flag; the layout reacts through data binding.
        fashionPdpViewModel.isLoading.value = false
    }

    fun hideProgressBar(){
        binding.progressLayout.visibility = View.GONE
    }

    /**
     * Hides the variant pickers, share button and purchase buttons; the image counter becomes
     * INVISIBLE so it still keeps its space in the layout.
     */
    fun hideProductSections() {
        binding.colorsLayout.visibility = View.GONE
        binding.sizesLayout.visibility = View.GONE
        binding.shareButton.visibility = View.GONE
        binding.imageCounter.visibility = View.INVISIBLE
        binding.buyNowButton.visibility = View.GONE
        binding.addToCartButton.visibility = View.GONE
    }

    /**
     * Despite the name, this stops all four shimmer placeholders and shows the content layout,
     * undoing the loading skeleton set up in loadProductDetail.
     */
    fun showErrorState() {
        binding.shimmerImages.stopShimmer()
        binding.shimmerImages.visibility = View.GONE
        binding.shimmerTitle.stopShimmer()
        binding.shimmerTitle.visibility = View.GONE
        binding.shimmerPrice.stopShimmer()
        binding.shimmerPrice.visibility = View.GONE
        binding.shimmerDetails.stopShimmer()
        binding.shimmerDetails.visibility = View.GONE
        binding.contentLayout.visibility = View.VISIBLE
    }

    fun showLoadingState() {
        binding.productContainer.visibility = View.GONE
        binding.messageText.visibility = View.GONE
        binding.detailsLayout.visibility = View.GONE
        binding.buyNowButton.visibility = View.GONE
        binding.addToCartButton.visibility = View.GONE
        binding.progressLayout.visibility = View.VISIBLE
    }

    fun showDeliveryMethodsMenu(){
        // The lambda runs when the delivery menu reports back; the product is fetched again only
        // when the header reports a changed address.
        bottomMenuFragment = DialogFragmentWrapper(1, {
            binding.deliveryHeader.getAddress()

            if (binding.deliveryHeader.cahngeAddress) {
                loadAppTokens()
                loadProductDetail()
                // With no delivery method stored after the change, the user is shown a message and
                // sent back from this screen.
                if (SharedPreferenceUtils.getDeliveryMethod(requireContext()) == null) {
                    (activity as MainActivity).showMessage(getString(R.string.deliverymethods_buy_recieve_order_navigate))
                    requireActivity().onBackPressed()}}
        })
        bottomMenuFragment.show(
            requireActivity().supportFragmentManager,
            "MyShoppingDeliveryMethodsBottomMenu"
        )
    }

    fun loadAppTokens(){

        // Each missing source falls back to an empty string, so the request still runs but carries
        // empty tokens.
        val getAppTokens = SharedPreferenceUtils.getAppTokens(requireContext(), 1)
        val sessionTokens = SharedPreferenceUtils.getSessionData(requireContext())
        val associationToken = SharedPreferenceUtils.getOrderFormData(requireContext())
        fashionPdpViewModel.iaccessToken = getAppTokens?.getIaccessToken() ?: ""
        fashionPdpViewModel.accessToken = getAppTokens?.getAccessToken() ?: ""
        fashionPdpViewModel.sessionToken = sessionTokens?.sessionToken ?: ""
        fashionPdpViewModel.vtexSegment = sessionTokens?.vtexSegment ?: ""
        fashionPdpViewModel.orderFormId = associationToken?.orderFormId ?: ""
    }

    fun loadProductDetail() {
        // The navArgs delegate reads the fragment's arguments each time this method runs, so a
        // reload uses the same product id it was opened with.
        val args: FashionPdpFragmentArgs by navArgs()
        val productId = args.itemId
        position = args.position
        listName = args.listName
        listId = args.listId

        val model = fashionPdpViewModel
        val repository = model.productRepository
        val iAccessToken = model.iaccessToken
        val accessToken = model.accessToken
        val vtexSegment = model.vtexSegment
        if (NetworkChecker.isNetworkAvailable(repository.context)) {
            // The trace is handed to both callbacks along with the model, so the request's outcome
            // is reported from there.
            val trace = FirebasePerformance.getInstance().newTrace("getProductDetailTxl")
            AppUtils.startTrace(trace)
            // Ids containing a dash are looked up as slugs, the rest as SKUs
            val searchType = if (productId.split("-").size > 1) "slug" else "sku"
            val userId = repository.userRepository.getUserId()
            CatalogRepository().getProductDetail(
                Environment.PROD,
                productId,
                iAccessToken,
                accessToken,
                "exito",
                vtexSegment,
                ProductDetailSuccessCallback(trace, model),
                ProductDetailErrorCallback(trace, model),
                templateType = searchType,
                profileData = userId
            )
        } else {
            // Offline, no request is sent, but the skeleton below is still shown.
            model.onNoInternet()
        }

        // The request is asynchronous, so this skeleton is shown straight after sending it: both
        // purchase buttons are visible but disabled, the shimmers run and the content stays hidden
        // until a callback updates the state.
        hideProductSections()
        hideLoader()
        hideProgressBar()
        binding.productContainer.visibility = View.VISIBLE
        binding.messageText.visibility = View.VISIBLE
        binding.buyNowButton.visibility = View.VISIBLE
        binding.addToCartButton.visibility = View.VISIBLE
        binding.buyNowButton.isEnabled = false
        binding.addToCartButton.isEnabled = false
        binding.shimmerImages.visibility = View.VISIBLE
        binding.shimmerImages.startShimmer()
        binding.shimmerTitle.visibility = View.VISIBLE
        binding.shimmerTitle.startShimmer()
        binding.shimmerPrice.visibility = View.VISIBLE
        binding.shimmerPrice.startShimmer()
        binding.shimmerDetails.visibility = View.VISIBLE
        binding.shimmerDetails.startShimmer()
        binding.contentLayout.visibility = View.GONE
        loadSalesChannel()
        binding.deliveryHeader.getAddress()
        // Shown once per address change; resetting the flag afterwards stops the snackbar from
        // appearing again on the next load.
        if (binding.deliveryHeader.cahngeAddress) {
            var snackbar: CustomSnackbar? = null
            snackbar = CustomSnackbar.make(binding.root, getString(R.string.deliverymethods_address_have_been_updated), { snackbar?.dismiss() }, null)
            val view = snackbar?.view
            if (view != null) {
                val context: Context? = requireContext()
                val densityDpi = context?.resources?.displayMetrics?.densityDpi
                    ?: Resources.getSystem().displayMetrics.densityDpi
                // Bottom padding is 50 dp in pixels: at 480 dpi, 480 / 160 * 50 gives 150 px; at
                // 160 dpi it gives 50 px.
                view.setPadding(0, 0, 0, (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT * 50).toInt())
            }
            snackbar?.show()
            binding.deliveryHeader.setCahngeAddress(false)
        }
    }

    fun loadSalesChannel(){
        // A missing key fails on the double-bang and a non-numeric value fails on toInt; both are
        // caught, and the view model's sales channel keeps its previous value.
        try{ fashionPdpViewModel.salesChannel = storageDataHelper.getData("salesChannel")!!.toInt()}
        catch(e: java.lang.Exception){cartViewModel.totalQuantity = 0}
    }

    fun loadProductImage(){
        // A null showBadge value counts as false, so the badge stays hidden until the flag is
        // explicitly true.
        if (fashionPdpViewModel.showBadge.value == true){
            binding.badgeImage.visibility = View.VISIBLE
            binding.badgeContainer.visibility = View.VISIBLE
        } else{
            binding.badgeImage.visibility = View.GONE
            binding.badgeContainer.visibility = View.GONE
        }

        if(!fashionPdpViewModel.badgeImageUrl.value.isNullOrEmpty()){
            // The image is loaded only while the fragment is attached, because context is null
            // otherwise.
            context?.let {
                Glide.with(it).load(fashionPdpViewModel.badgeImageUrl.value).centerCrop().into(binding.badgeImage)
            }
        }
    }

    fun handleCommand(command: FashionPdpCommand) {
        // The command is stored before dispatch because the decrement branch reads it back from
        // stockCounter.
        fashionPdpViewModel.stockCounter.command = command
        // Dispatch uses the enum ordinal, so reordering FashionPdpCommand constants changes which
        // branch runs; ordinals without a branch only update stockCounter.
        when (command.ordinal) {
            // Ordinals 0 and 2 both go through trackAddToCart, 0 as the buy-now path and 2 as a
            // plain add; offline, both show the no-internet dialog instead.
            0 -> {
                if(NetworkChecker.isNetworkAvailable(requireContext()))
                    trackAddToCart(true)
                else
                    showPermissionDialog()
            }
            2 -> if(NetworkChecker.isNetworkAvailable(requireContext()))
                trackAddToCart(false)
            else showPermissionDialog()
            7 -> BottomQuantityPicker(QuantityPickerListener(this)).show(requireActivity().supportFragmentManager, "bottomQtyPicker")
            // Increment: the next quantity is the stored cart quantity plus one, so 2 in storage
            // sends 3. first throws NoSuchElementException on an empty seller list, which is
            // caught and printed, while a null list gives an empty seller id.
            4 -> {
                loadSalesChannel()
                val model = fashionPdpViewModel
                try{
                    val sku = model.selectedSku.value
                    val itemId = sku?.id ?: ""
                    val seller = sku?.sellers?.first()?.sellerId ?: ""
                    val quantity = model.cartStorage.getItemQuantity(model.context, itemId, seller) + 1
                    model.addToCartCallback(quantity, IncreaseQuantityAction(model, itemId, quantity, seller))
                } catch (e: NoSuchElementException){
                    val message = "List of offers is empty :: $e"
                    print(message)
                }
            }
            // Decrement: an orderItem quantity of 3 posts an item with quantity 2, and 1 posts 0;
            // at 0 nothing is posted.
            5 -> {
                loadSalesChannel()
                val model = fashionPdpViewModel
                try{
                    if (model.stockCounter.command == FashionPdpCommand.FOOD_MINUS){
                        val sku = model.selectedSku.value
                        val itemId = sku?.id ?: ""
                        val seller = sku?.sellers?.first()?.sellerId ?: ""
                        val dk = OrderItem(itemId,
                            model.orderItem.quantity - 1,
                            seller)
                        if (model.orderItem.quantity >= 1)
                            model.updateItemCallback.value = dk
                    }
                }catch (e: NoSuchElementException){
                    val message = "List of offers is empty :: $e"
                print(message)}
            }
        }
    }

    fun showPermissionDialog() {
        DialogUtils.noInternetDialog(requireContext(), null).show()
    }

    fun trackAddToCart(isBuyBtn: Boolean) {
        val sku = fashionPdpViewModel.selectedSku.value
        // firstOrNull gives an empty seller id when the SKU has no sellers, and checkStockAndAdd
        // then skips the cart change.
        val sellerId = sku?.sellers?.firstOrNull()?.sellerId ?: ""
        val itemId = fashionPdpViewModel.selectedSku.value?.id ?: ""
        val quantity = fashionPdpViewModel.selectedQuantity
        val dk = OrderItem(itemId, quantity, sellerId)

        val orderForm = cartViewModel.getOrderForm()
        // Decides below whether the item is added as new (zero in the cart) or updated.
        val quantityAlredyInCart = cartViewModel.getItemQuantity(itemId, orderForm)
        loadSalesChannel()

        val analytics = FirebaseAnalytics.getInstance(requireContext())
        val productInfo = fashionPdpViewModel.productInfo
        val index = position.toLong()

        // Describes a single item; it is nested under ITEMS in the event bundle below, which is
        // the bundle actually logged.
        val addToCart: Bundle = Bundle().apply {
            if (sku?.id != null) {
            putString(
                FirebaseAnalytics.Param.ITEM_ID,
                "pdp :: ${sku.id}")
            }
            if (productInfo?.name != null) {
                putString(
                    FirebaseAnalytics.Param.ITEM_NAME,
                    productInfo.name ?: ""
                )
            }
            putString(FirebaseAnalytics.Param.CURRENCY,"COP")

            if(sku?.sellers?.getOrNull(0)?.discount != null ){
                putDouble(FirebaseAnalytics.Param.DISCOUNT,
                    sku.sellers?.get(0)?.discount ?: 0.0) }

            putLong(FirebaseAnalytics.Param.INDEX, index)

            if (productInfo?.brand != null) {
                putString(
                    FirebaseAnalytics.Param.ITEM_BRAND,
                    productInfo.brand ?: ""
                ) }

            val category = CategoryUtils.getCategory(productInfo?.categories?.get(0), 1)
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)

            val category2 = CategoryUtils.getCategory(productInfo?.categories?.get(0), 2)
            putString(FirebaseAnalytics.Param.ITEM_CATEGORY2, category2)

            if (productInfo?.subCategory != null) {
                putString(
                    FirebaseAnalytics.Param.ITEM_CATEGORY3,
                    productInfo.subCategory.toString() )
            }

            // The variant is sent only when both category levels are non-empty, as
            // "level1/level2".
            if (category.isNotEmpty() && category2.isNotEmpty()){
                putString(FirebaseAnalytics.Param.ITEM_VARIANT,
                    "$category/$category2") }

            putString(FirebaseAnalytics.Param.ITEM_LIST_ID,listId)
            putString(FirebaseAnalytics.Param.ITEM_LIST_NAME,listName)

            if(sku?.sellers?.getOrNull(0)?.price != null ){
                putDouble(FirebaseAnalytics.Param.PRICE,
                    sku.sellers?.get(0)?.price ?: 0.0) }

            putLong(FirebaseAnalytics.Param.QUANTITY, quantity.toLong())
        }

        val addToCartAction = Bundle().apply {
            if (productInfo?.name != null) {
                putString(
                    "section",
                    "pdp :: ${productInfo.name}")
            }

            // The element string tells buy-now apart from add-to-cart for the same event.
            putString("element",
                if (isBuyBtn) "comprar ahora" else "agregar al carrito")

            putString(FirebaseAnalytics.Param.CURRENCY, "COP")

            if(sku?.sellers?.getOrNull(0)?.price != null ){
                putDouble(FirebaseAnalytics.Param.VALUE,
                    sku.sellers?.get(0)?.price ?: 0.0)}

            putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf(addToCart))
        }

        // The event is logged before the stock and sales channel checks, so it is recorded even if
        // the item never reaches the cart.
        analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, addToCartAction)

        if (quantityAlredyInCart == 0)
            checkStockAndAdd(dk, true, isBuyBtn)
        else
            checkStockAndAdd(dk,false, isBuyBtn)
    }

    fun checkStockAndAdd(item: OrderItem, isNew: Boolean, fromBuyButton: Boolean) {
        // An empty item or seller id skips the cart change entirely, with no message to the user.
        if (!item.id.isEmpty() && !item.seller.isEmpty())
            // The block runs through the view model's addToCartCallback, which receives only the
            // quantity; whatever that call does decides when or whether the block runs.
            fashionPdpViewModel.addToCartCallback(item.quantity) {
                val i2 = cartViewModel.getActualSalesChannel()
                // The item may only join the cart when the sales channels match or the cart is empty
                val b = if (i2 == fashionPdpViewModel.productSalesChannel) {
                    storageDataHelper.saveData("salesChannel",i2.toString())
                    true
                } else if (fashionPdpViewModel.productSalesChannel != i2 &&
                    cartViewModel.totalQuantity == 0){
                    storageDataHelper.saveData("salesChannel",fashionPdpViewModel.productSalesChannel.toString())
                    cartViewModel.setSalesChannel(fashionPdpViewModel.productSalesChannel)
                    true
                }
                else {
                    false
                }
                if (b)
                    applyItemChange(item, isNew, fromBuyButton)
                else{
                    if (cartViewModel.totalQuantity == 0){
                        cartViewModel.setSalesChannel(fashionPdpViewModel.productSalesChannel)
                        applyItemChange(item, isNew, fromBuyButton)}
                    else
                        fashionPdpViewModel.isBuyEnabledState.value = true} }
    }

    fun applyItemChange(item: OrderItem, isNew: Boolean, fromBuyButton: Boolean) {
        // The stock counter is set to the requested quantity before the cart call, so the
        // displayed count matches what was sent.
        fashionPdpViewModel.stockCounter.setQuantity(item.quantity)
        if(isNew)
            cartViewModel.addItem(item, false)
        else
            cartViewModel.updateItem(item)
        if (fromBuyButton) {
            // A logged guest user goes to the shopping screen with isBuyNow false; everyone else
            // goes with true.
            val sharedPreferences = fashionPdpViewModel.context.getSharedPreferences("data", Context.MODE_PRIVATE)
            if (sharedPreferences.getBoolean("loggedGuestUser", false)) {navigateToMyShopping(false)}
            else{navigateToMyShopping(true)}
        }
        else if (isNew) {
            val model = fashionPdpViewModel
            val itemId = item.id
            // Read right after addItem: the size guide is enabled only while stored storage still
            // reports no units for this item and seller.
            model.isSizeGuideEnabled = model.cartStorage.getItemQuantity(model.context, itemId, model.orderItem.seller) <= 0
        }
    }

    fun navigateToMyShopping(isBuyNow: Boolean){
        // Set before navigating, so the next onResume refreshes the order form; it stays set even
        // if navigation throws.
        fashionPdpViewModel.isFromFashionCart = true
        try {
            // Any navigation exception, for example when the current destination has no matching
            // action, is caught and ignored, leaving the user on this screen.
            val navController = AppUtils.findNavController(this)
            val direction = ActionFashionPdpToMyShopping(fashionPdpViewModel.orderFormId, isBuyNow)
            navController.navigate(direction)
        } catch (e: java.lang.Exception) { e.toString() }
    }

    fun updateQuantityText() {
        // Writes the in-memory total quantity as text; nothing is shown when the header's inner
        // binding is null.
        binding.deliveryHeader.mBinding?.cartQuantityText?.text= cartViewModel.totalQuantity.toString()
    }
}
