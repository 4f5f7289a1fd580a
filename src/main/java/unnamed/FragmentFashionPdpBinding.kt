/*
 * Looks up the product-detail views when built and keeps them in step with a FashionPdpViewModel.
 * setViewModel stores the model, subscribes a redraw to its LiveData under the inherited
 * lifecycleOwner and draws once. render then reads each current value and writes texts,
 * visibilities and adapters in a single pass, so the order in which values arrive does not matter.
 * The size-guide click reads the stored model when tapped, so it uses whichever model was set
 * last.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.fashion.utilities.FashionSearch

/**
 * Binding of fragment_fashion_pdp: the header and toolbar, the gallery, the product's name, prices,
 * stock warning, colours, sizes with the size guide, quantity, promises and information, the
 * placeholders, the error view and the cart buttons. The view model's states are shown as they
 * change (what the layout's expressions do in a data-binding build); the size guide opens its page.
 */
class FragmentFashionPdpBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * Looks up the action button inside the error view's own subtree, not in the whole screen.
     */
    class ErrorView(val root: View) {
        val actionButton: Button = root.findViewById(R.id.fashionPdpErrorAction)
    }

    val deliveryHeader: FashionSearch = root.findViewById(R.id.fashionPdpDeliveryHeader)
    val searchButton: View = root.findViewById(R.id.fashionPdpSearchButton)
    val categoriesButton: View = root.findViewById(R.id.fashionPdpCategoriesButton)
    val profileButton: View = root.findViewById(R.id.fashionPdpProfileButton)
    val shareButton: View = root.findViewById(R.id.fashionPdpShareButton)
    val progressLayout: View = root.findViewById(R.id.fashionPdpProgressLayout)
    val errorView = ErrorView(root.findViewById(R.id.fashionPdpErrorView))
    val emptyState: EmptyStateView = root.findViewById(R.id.fashionPdpEmptyState)
    val productContainer: View = root.findViewById(R.id.fashionPdpProductContainer)
    val shimmerImages: ShimmerFrameLayout = root.findViewById(R.id.fashionPdpShimmerImages)
    val shimmerTitle: ShimmerFrameLayout = root.findViewById(R.id.fashionPdpShimmerTitle)
    val shimmerPrice: ShimmerFrameLayout = root.findViewById(R.id.fashionPdpShimmerPrice)
    val shimmerDetails: ShimmerFrameLayout = root.findViewById(R.id.fashionPdpShimmerDetails)
    val contentLayout: View = root.findViewById(R.id.fashionPdpContentLayout)
    val badgeContainer: View = root.findViewById(R.id.fashionPdpBadgeContainer)
    val badgeImage: ImageView = root.findViewById(R.id.fashionPdpBadgeImage)
    val imagesRecycler: RecyclerView = root.findViewById(R.id.fashionPdpImagesRecycler)
    val imageCounter: TextView = root.findViewById(R.id.fashionPdpImageCounter)
    val titleText: TextView = root.findViewById(R.id.fashionPdpTitle)
    val subtitleText: TextView = root.findViewById(R.id.fashionPdpSubtitle)
    val promotionText: TextView = root.findViewById(R.id.fashionPdpPromotionText)
    val salePriceText: TextView = root.findViewById(R.id.fashionPdpSalePrice)
    val listPriceText: TextView = root.findViewById(R.id.fashionPdpListPrice)
    val discountText: TextView = root.findViewById(R.id.fashionPdpDiscount)
    val installmentText: TextView = root.findViewById(R.id.fashionPdpInstallment)
    val freeShippingText: TextView = root.findViewById(R.id.fashionPdpFreeShipping)
    val unitsWarningText: TextView = root.findViewById(R.id.fashionPdpUnitsWarning)
    val colorsLayout: View = root.findViewById(R.id.fashionPdpColorsLayout)
    val colorsRecycler: RecyclerView = root.findViewById(R.id.fashionPdpColorsRecycler)
    val sizesLayout: View = root.findViewById(R.id.fashionPdpSizesLayout)
    val sizesRecycler: RecyclerView = root.findViewById(R.id.fashionPdpSizesRecycler)
    val sizeGuideButton: TextView = root.findViewById(R.id.fashionPdpSizeGuide)
    val quantityText: TextView = root.findViewById(R.id.fashionPdpQuantity)
    val promisesRecycler: RecyclerView = root.findViewById(R.id.fashionPdpPromisesRecycler)
    val detailsLayout: View = root.findViewById(R.id.fashionPdpDetailsLayout)
    val infoRecycler: RecyclerView = root.findViewById(R.id.fashionPdpInfoRecycler)
    val messageText: TextView = root.findViewById(R.id.fashionPdpMessageText)
    val messagesRecycler: RecyclerView = root.findViewById(R.id.fashionPdpMessagesRecycler)
    val addToCartButton: Button = root.findViewById(R.id.fashionPdpAddToCart)
    val buyNowButton: Button = root.findViewById(R.id.fashionPdpBuyNow)

    /**
     * Set by setViewModel and read by render and the size-guide click; while it is null, render
     * draws nothing and the click opens nothing.
     */
    private var model: FashionPdpViewModel? = null

    init {
        val context = root.context
        // The gallery, colours and sizes scroll sideways; the promises, information and messages
        // lists below use LinearLayoutManager's default vertical orientation.
        imagesRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorsRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        sizesRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        promisesRecycler.layoutManager = LinearLayoutManager(context)
        infoRecycler.layoutManager = LinearLayoutManager(context)
        messagesRecycler.layoutManager = LinearLayoutManager(context)
        // The size guide's page (its address came with the guide).
        sizeGuideButton.setOnClickListener {
            // A missing model and a null address both become empty through orEmpty, so the single
            // check below covers both cases and a tap then does nothing.
            val url = model?.sizeGuideUrl.orEmpty()
            if (url.isNotEmpty()) context.startActivity(
                Intent(context, GenericWebViewActivity::class.java)
                    .putExtra("webview", url)
                    .putExtra("title", context.getString(R.string.fashion_pdp_size_guide))
            )
        }
    }

    /**
     * The model is stored before the owner check, so the size-guide click works even when this
     * returns early without observing or drawing.
     */
    fun setViewModel(viewModel: FashionPdpViewModel) {
        model = viewModel
        // Without a lifecycleOwner this returns before any observer is attached and before the
        // first render, so the owner must be set before this call.
        val owner: LifecycleOwner = lifecycleOwner ?: return
        val shown: List<LiveData<*>> = with(viewModel) {
            listOf(
                productTitleState, productSubtitleState, salePriceTextState, listPriceTextState, discountTextState,
                hasDiscountState, showInstallmentsState, installmentTextState, hasPriceDetailsState,
                freeShippingVisibleState, unitsWarningTextState, showUnitsWarningState, colorsLiveData, sizesLiveData,
                imageViewerListState, sizeGuideAvailableState, quantityTextState, productInformationLiveData,
                promiseIcons, hasPromiseIconsState, messagesAdapter
            )
        }
        // Each observer ignores the value it receives and calls render, which re-reads every
        // state; a change to any one LiveData in the list redraws the whole screen.
        shown.forEach { it.observe(owner, Observer<Any?> { render() }) }
        // Draws at once rather than waiting for the observers, which deliver their values only
        // once the owner is at least started.
        render()
    }

    private fun View.shownIf(shown: Boolean?) {
        // Only true shows the view; false and null (a state with no value yet) both set GONE,
        // which also frees the view's space in the layout.
        visibility = if (shown == true) View.VISIBLE else View.GONE
    }

    override fun render() {
        // Nothing is drawn until setViewModel has stored a model.
        val vm = model ?: return
        // States with no value yet are shown as empty text.
        titleText.text = vm.productTitleState.value.orEmpty()
        subtitleText.text = vm.productSubtitleState.value.orEmpty()
        salePriceText.text = vm.salePriceTextState.value.orEmpty()
        listPriceText.text = vm.listPriceTextState.value.orEmpty()
        // The list price and the discount both follow hasDiscountState, so they appear and
        // disappear together.
        listPriceText.shownIf(vm.hasDiscountState.value)
        discountText.text = vm.discountTextState.value.orEmpty()
        discountText.shownIf(vm.hasDiscountState.value)
        installmentText.text = vm.installmentTextState.value.orEmpty()
        // Both flags must be true: for example, showInstallments true with hasPriceDetails still
        // null keeps the instalment text gone.
        installmentText.shownIf(vm.showInstallmentsState.value == true && vm.hasPriceDetailsState.value == true)
        freeShippingText.shownIf(vm.freeShippingVisibleState.value)
        unitsWarningText.text = vm.unitsWarningTextState.value.orEmpty()
        unitsWarningText.shownIf(vm.showUnitsWarningState.value)
        // The adapter is assigned only when it is a different instance (!==), so a redraw that did
        // not change the adapter leaves the list as it is; a null value keeps the previous
        // adapter.
        vm.colorsLiveData.value?.let { if (colorsRecycler.adapter !== it) colorsRecycler.adapter = it }
        vm.sizesLiveData.value?.let { if (sizesRecycler.adapter !== it) sizesRecycler.adapter = it }
        // imageUrls is read directly, not observed, so it is picked up on whatever redraw one of
        // the observed states triggers; toList compares a copy taken now.
        val urls = vm.imageUrls.toList()
        // A new ProductImageAdapter is made only when the URL list differs element by element: [a,
        // b] after [a, b] keeps the old adapter, while [b, a] replaces it. An adapter of another
        // type counts as different, because the as? cast gives null.
        if ((imagesRecycler.adapter as? ProductImageAdapter)?.urls != urls) imagesRecycler.adapter = ProductImageAdapter(urls)
        sizeGuideButton.shownIf(vm.sizeGuideAvailableState.value)
        quantityText.text = vm.quantityTextState.value.orEmpty()
        vm.productInformationLiveData.value?.let { if (infoRecycler.adapter !== it) infoRecycler.adapter = it }
        vm.promiseIcons.value?.let { if (promisesRecycler.adapter !== it) promisesRecycler.adapter = it }
        // The promises list keeps its adapter while hidden; its visibility follows
        // hasPromiseIconsState alone.
        promisesRecycler.shownIf(vm.hasPromiseIconsState.value)
        vm.messagesAdapter.value?.let { if (messagesRecycler.adapter !== it) messagesRecycler.adapter = it }
    }

    companion object {
        /**
         * Wraps a view that is already inflated; nothing is inflated here.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentFashionPdpBinding(bindingComponent, view)
    }
}
