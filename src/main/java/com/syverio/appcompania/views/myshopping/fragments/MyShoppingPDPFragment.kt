/*
 * Shows one product's detail page and drives adding it to the cart, to checkout and to a shopping
 * list. onCreateView copies tokens, the selected address and the local order form from the session
 * into the product view model, loads the product behind a shimmer placeholder on the first load
 * only, and wires LiveData observers and click listeners to the view's lifecycle. Each cart path
 * first calls checkSalesChannel, which may also switch the cart's channel. Guests adding an item
 * from a category containing "LICORES" have the action held in pendingAction until onLoginResult
 * runs it. onResume reloads the product when the stored order form id changes between resumes.
 */
package com.syverio.appcompania.views.myshopping.fragments

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.core.view.marginStart
import androidx.core.view.marginTop
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.PagerSnapHelper
import unnamed.ShimmerFrameLayout

import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.OrderItems
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.models.securityrepository.GetAppTokens
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAddressViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPDPViewModel
import com.syverio.appcompania.views.home.activities.MainActivity

import java.util.Locale

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.launch

import me.grantland.widget.AutofitHelper

import unnamed.ActionMyShoppingPDPFragmentToCheckout
import unnamed.AdditionalOffersBottomMenu
import unnamed.AppTokens
import unnamed.BaseFragment
import unnamed.CarouselDecoration
import unnamed.CartCommand
import unnamed.OrderItem as CartItemRequest
import unnamed.EcommerceAnalyticsEvent
import unnamed.FragmentMyShoppingPdpBinding
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import unnamed.MyShoppingMyListsBottomMenu
import unnamed.OrderFormParser
import unnamed.ProductDetail
import unnamed.ReferralsHandler
import unnamed.ScrollHelper
import unnamed.Seller
import unnamed.SessionHelper
import unnamed.SessionManager
import unnamed.StorageDataHelper
import unnamed.ViewHelper
import unnamed.ar5
import unnamed.br5
import unnamed.categoryLevel
import unnamed.cr5
import unnamed.dr5
import unnamed.er5
import unnamed.fr5
import unnamed.PdpAddAddressClickListener
import unnamed.PdpAddressFieldClickListener
import unnamed.collectPdpNotices
import unnamed.ScrollToQuantitySummary
import unnamed.normalizeReview
import unnamed.PdpLocationClickListener
import unnamed.ShareLinkReceiver
import unnamed.zq5

/**
 * Implements the scroll helper listener so that a scroll request brings the quantity summary into
 * view through onScrollRequested.
 */
class MyShoppingPDPFragment : BaseFragment(), ScrollHelper.Listener {

    /**
     * Assigned in onCreateView, and every other method reads it, so none of them may run before
     * the view exists.
     */
    lateinit var binding: FragmentMyShoppingPdpBinding
    /**
     * Never assigned in this class. updateAddress and onLoginResult check isInitialized before
     * dismissing it, so they work whether or not a menu was ever set.
     */
    lateinit var bottomMenuFragment: MyShoppingMyListsBottomMenu
    var additionalOffersMenu: AdditionalOffersBottomMenu? = null
    var scrollHelper: ScrollHelper? = null
    /**
     * These three helpers are created from the context in onCreateView and live as long as the
     * fragment does.
     */
    lateinit var storageDataHelper: StorageDataHelper
    lateinit var sessionHelper: SessionHelper
    lateinit var ecommerceAnalyticsEvent: EcommerceAnalyticsEvent

    var selectedQuantity: Int = 0
    val homeActivityViewModel: HomeActivityViewModel by activityViewModels()
    /**
     * Re-read from the arguments on every view creation. It is false when the key is absent.
     */
    var fromBanner: Boolean = false
    /**
     * The list item a logged-out user tried to save. addToList sets it before asking for login and
     * clears it once a user is logged in. onLoginResult calls addToList again while it is
     * non-null.
     */
    var pendingItem: OrderItems? = null
    var pendingCallback: Lambda<*>? = null
    /**
     * Cart action held back while a guest logs in for an alcohol product. onLoginResult runs it
     * once the login finishes and then clears it.
     */
    var pendingAction: (() -> Unit)? = null
    var hasPendingRetry = false
    /**
     * Set only when startAddToCart holds an action back for a guest login.
     */
    var isLoginRequested = false

    /**
     * Scoped to the fragment rather than the view, so their state and loaded product survive the
     * view being destroyed and re-created. homeActivityViewModel above is shared with the activity
     * instead.
     */
    val pdpViewModel: MyShoppingPDPViewModel by viewModels()
    val addressViewModel: MyShoppingAddressViewModel by viewModels()
    val highDemandViewModel: MyShoppingHighDemandViewModel by viewModels()
    val cartViewModel: CartViewModel by viewModels()
    val localOrderFormViewModel: LocalOrderFormViewModel by viewModels()

    /**
     * Makes the product load once per fragment instance even when the view is re-created, for
     * example after returning from checkout. updateAddress sets it to true and then back to false
     * around its own reload.
     */
    var isFirstLoad = true
    /**
     * While true, the address observers still have to be attached. onCreateView attaches them once
     * and then sets this to false, so a later view creation never attaches them again.
     */
    var addressObserversAttached = true
    /**
     * Order form id seen at the last onResume. It starts empty, so the first resume only records
     * the id and never triggers a reload.
     */
    var lastOrderFormId: String = ""

    fun initToolbar() {}

    /**
     * Runs on every view creation. The session must already hold tokens, a selected address and a
     * local order form, because each !! below throws NullPointerException otherwise.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_my_shopping_pdp, container, false)
        binding.viewModel = pdpViewModel
        cartViewModel.loadCart()
        highDemandViewModel.checkHighDemand()
        storageDataHelper = StorageDataHelper(requireContext())
        sessionHelper = SessionHelper(requireContext())
        ecommerceAnalyticsEvent = EcommerceAnalyticsEvent(requireContext())
        val tokens: AppTokens = SessionManager.getAppTokens(requireContext(), 1)!!
        pdpViewModel.iaccessToken = tokens.iaccessToken
        pdpViewModel.accessToken = tokens.accessToken
        pdpViewModel.addressId = SessionManager.getSelectedAddress(requireContext())!!.id
        pdpViewModel.addressDescription = SessionManager.getSelectedAddress(requireContext())!!.fullAddress
        pdpViewModel.orderFormId = SessionManager.getLocalOrderForm(requireContext())!!.orderFormId
        pdpViewModel.orderFormOwnerId = SessionManager.getLocalOrderForm(requireContext())!!.userId
        // Hidden by default; it is shown again below only when the product is about to load.
        binding.shimmerLayout.visibility = View.GONE
        // ORing in the flag keeps the existing paint flags and draws the old price struck through.
        binding.oldPriceText.paintFlags = binding.oldPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        val bundle = arguments
        if (bundle != null) {
            // The item id is taken only on the first load, so a re-created view keeps the id the
            // view model already holds. A missing id becomes an empty string.
            if (this.isFirstLoad) {
                val itemId = bundle.getString("itemId")
                pdpViewModel.itemId = itemId ?: ""
            }
            this.fromBanner = bundle.getBoolean("fromBanner")
            pdpViewModel.fromFood = bundle.getBoolean("fromFood")
        }
        // Hides the content behind the shimmer, clears any previous product, and starts the load.
        // The flag is cleared right away so that later view creations skip this block.
        if (this.isFirstLoad) {
            binding.contentLayout.visibility = View.GONE
            binding.shimmerLayout.visibility = View.VISIBLE
            binding.shimmerLayout.startShimmer()
            pdpViewModel.resetProduct()
            pdpViewModel.loadProduct()
            this.isFirstLoad = false
        }
        // navigateToOrderForm sets this flag before leaving for checkout. Coming back clears it
        // and reloads the order form and cart, so the page reflects changes made there.
        if (pdpViewModel.navigatingToCheckout.value == true) {
            pdpViewModel.navigatingToCheckout.postValue(false)
            pdpViewModel.reloadingCart.postValue(false)
            localOrderFormViewModel.loadOrderForm(true)
            cartViewModel.loadCart()
        }
        ViewHelper.bindLifecycle(
            viewLifecycleOwner.lifecycle, "lifecycle",
            homeActivityViewModel, "homeActivityViewModel",
            homeActivityViewModel, false
        )
        binding.headerLayout.backButton
            .setOnClickListener(fr5(this, 0))
        binding.addressSelector.mBinding?.changeAddressButton?.setOnClickListener(er5(this, 0))
        binding.addressSelector.mBinding?.addressInputLayout?.editText?.setOnClickListener(PdpAddressFieldClickListener(this, 1))
        binding.addressSelector.mBinding
            ?.addAddressButton
            ?.setOnClickListener(PdpAddAddressClickListener(this, 2))
        binding.addressSelector.mBinding
            ?.locationButton
            ?.setOnClickListener(PdpLocationClickListener(this, 1))
        // Makes each carousel settle on one page at a time. Each list gets its own snap helper
        // instance.
        PagerSnapHelper().attachToRecyclerView(binding.similarProductsList)
        PagerSnapHelper().attachToRecyclerView(binding.recommendedProductsList)
        binding.similarProductsList.addItemDecoration(CarouselDecoration())
        binding.recommendedProductsList.addItemDecoration(CarouselDecoration())
        pdpViewModel.productLoaded.observe(viewLifecycleOwner, zq5(this, 0))
        // Runs only when the session asks for an address check. The observers are attached at most
        // once per fragment instance, and the stored checkAddress flag is cleared whether or not
        // they were attached here.
        if (SessionManager.shouldCheckAddress(requireContext())) {
            if (this.addressObserversAttached) {
                addressViewModel.changeAddressData.observe(viewLifecycleOwner, zq5(this, 8))
                addressViewModel.errorEvent.observe(viewLifecycleOwner, cr5(this, 9))
                addressViewModel.getChangeAddressData()
                this.addressObserversAttached = false
            }
            SessionManager.saveBoolean("checkAddress", false, requireContext())
        }
        // All observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // added again on the next creation without piling up duplicates.
        pdpViewModel.productImages.observe(viewLifecycleOwner, cr5(this, 1))
        pdpViewModel.similarProducts.observe(viewLifecycleOwner, ar5(this, 6))
        pdpViewModel.loading.observe(viewLifecycleOwner, zq5(this, 6))
        pdpViewModel.loginRequired.observe(viewLifecycleOwner, cr5(this, 7))
        pdpViewModel.errorMessage.observe(viewLifecycleOwner, br5(this, 7))
        pdpViewModel.networkError.observe(viewLifecycleOwner, dr5(this, 8))
        pdpViewModel.serviceError.observe(viewLifecycleOwner, ar5(this, 7))
        pdpViewModel.priceInfo.observe(viewLifecycleOwner, br5(this, 1))
        pdpViewModel.promotions.observe(viewLifecycleOwner, dr5(this, 2))
        pdpViewModel.stockInfo.observe(viewLifecycleOwner, br5(this, 4))
        pdpViewModel.alcoholWarning.observe(viewLifecycleOwner, dr5(this, 5))
        pdpViewModel.sellerInfo.observe(viewLifecycleOwner, zq5(this, 3))
        pdpViewModel.deliveryInfo.observe(viewLifecycleOwner, cr5(this, 4))
        pdpViewModel.cartQuantity.observe(viewLifecycleOwner, zq5(this, 1))
        pdpViewModel.salesChannelConflict.observe(viewLifecycleOwner, cr5(this, 2))
        pdpViewModel.guestLoginRequired.observe(viewLifecycleOwner, ar5(this, 1))
        pdpViewModel.shareLink.observe(viewLifecycleOwner, dr5(this, 9))
        pdpViewModel.addToCartResult.observe(viewLifecycleOwner, ar5(this, 8))
        pdpViewModel.highDemandNotice.observe(viewLifecycleOwner, ar5(this, 4))
        pdpViewModel.unitsInfo.observe(viewLifecycleOwner, zq5(this, 4))
        pdpViewModel.cutTypes.observe(viewLifecycleOwner, cr5(this, 5))
        // The handler gets the fragment's lifecycleScope together with the view's lifecycle owner,
        // so its coroutines can outlive a single view.
        ReferralsHandler(
            requireContext(),
            lifecycleScope,
            pdpViewModel.referralsRepository,
            viewLifecycleOwner
        ).start(ShareLinkReceiver(this))
        pdpViewModel.selectedCutType.observe(viewLifecycleOwner, br5(this, 5))
        highDemandViewModel.isHighDemand.observe(viewLifecycleOwner, dr5(this, 6))
        highDemandViewModel.validationCompleted.observe(viewLifecycleOwner, ar5(this, 5))
        pdpViewModel.cartCommandManager.commandState.observe(viewLifecycleOwner, zq5(this, 5))
        pdpViewModel.cartCommandManager.commandResult.observe(viewLifecycleOwner, cr5(this, 6))
        pdpViewModel.availability.observe(viewLifecycleOwner, br5(this, 6))
        pdpViewModel.recommendations.observe(viewLifecycleOwner, dr5(this, 7))
        pdpViewModel.favoriteState.observe(viewLifecycleOwner, dr5(this, 1))
        pdpViewModel.ratingSummary.observe(viewLifecycleOwner, ar5(this, 0))
        cartViewModel.totalQuantityLiveData.observe(viewLifecycleOwner, br5(this, 2))
        cartViewModel.cartError.observe(viewLifecycleOwner, dr5(this, 3))
        localOrderFormViewModel.orderForm.observe(viewLifecycleOwner, ar5(this, 2))
        pdpViewModel.additionalOffers.observe(viewLifecycleOwner, zq5(this, 2))
        pdpViewModel.additionalIndications.observe(viewLifecycleOwner, cr5(this, 3))
        pdpViewModel.tags.observe(viewLifecycleOwner, br5(this, 3))
        pdpViewModel.weightOptions.observe(viewLifecycleOwner, dr5(this, 4))
        pdpViewModel.selectedWeight.observe(viewLifecycleOwner, ar5(this, 3))
        // Launched in the view's scope, so the collection is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(block = collectPdpNotices(this, null))
        pdpViewModel.descriptionInfo.observe(viewLifecycleOwner, zq5(this, 7))
        pdpViewModel.specifications.observe(viewLifecycleOwner, cr5(this, 8))
        pdpViewModel.nutritionInfo.observe(viewLifecycleOwner, br5(this, 8))
        binding.addressSelector.mBinding?.closeButton?.setOnClickListener(fr5(this, 1))
        binding.favoriteButton.setOnClickListener(er5(this, 1))
        // Lets the product name text resize to fit its view instead of overflowing.
        AutofitHelper.create(binding.productNameText)
        // Lets LiveData bound in the layout update the views. It is set before the root is
        // returned.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    /**
     * Clears the tag chips every time, then asks the view model to load tags only for a non-empty
     * list, so an empty list leaves the container blank.
     */
    fun renderTags(additionalIndications: List<String>) {
        try {
            binding.tagsContainer.removeAllViews()
            if (additionalIndications.isNotEmpty()) {
                pdpViewModel.loadTags(additionalIndications)
            }
        } catch (e: Exception) {
            // Any exception is logged under the tag "Error" and swallowed, so the page stays open.
            Log.d("Error", e.toString())
        }
    }

    /**
     * Attaches the review observers, lays out the summary rows for narrow screens, and publishes
     * whether a saved review draft exists for this item.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pdpViewModel.reviews.observe(viewLifecycleOwner, cr5(this, 0))
        pdpViewModel.reviewSaved.observe(viewLifecycleOwner, br5(this, 0))
        pdpViewModel.reviewError.observe(viewLifecycleOwner, dr5(this, 0))
        // Width in dp. For example, 1080 px at density 2.75 gives about 392.7 dp, which counts as
        // narrow under the 395 limit.
        val widthDp = resources.displayMetrics.widthPixels / resources.displayMetrics.density
        val marginX = binding.appCompatTextViewQuantityResume.marginStart
        val marginY = binding.appCompatTextViewQuantityResume.marginTop
        val marginBOfferTitle = binding.appCompatTextViewTypeCutResume.marginTop

        // Narrow screens: stack the summary rows vertically
        if (widthDp <= 395) {
            // The title's maximum width scales with the top margin of the quantity summary text.
            binding.quantityTitleText.maxWidth = marginY * 30
            val constraintSet = ConstraintSet()
            // Cloning copies the layout's current constraints, so only the connections changed
            // below differ from the XML.
            constraintSet.clone(binding.resumeLayout)
            // In ConstraintSet, 3 is TOP and 4 is BOTTOM, so the quantity value moves below the
            // quantity summary label instead of sitting beside it.
            constraintSet.connect(binding.quantityValueText.id, 3, binding.appCompatTextViewQuantityResume.id, 4)
            // Side 6 is START and 0 is the parent, so the value aligns to the parent's start edge
            // with the label's start margin.
            constraintSet.connect(binding.quantityValueText.id, 6, 0, 6)
            constraintSet.setMargin(
                binding.quantityValueText.id,
                6,
                marginX
            )
            constraintSet.setMargin(binding.quantityValueText.id, 3, marginY)
            // The cut-type rows get the same treatment: the title is pinned to the parent's start,
            // and the value is placed under the title with the offer title's top margin.
            constraintSet.connect(binding.typeCutTitleText.id, 6, 0, 6)
            constraintSet.setMargin(
                binding.typeCutTitleText.id,
                6,
                marginX
            )
            constraintSet.connect(binding.typeCutValueText.id, 3, binding.typeCutTitleText.id, 4)
            constraintSet.setMargin(
                binding.typeCutValueText.id,
                3,
                marginBOfferTitle
            )
            // Nothing changes on screen until applyTo, so every edit above must come before this
            // call.
            constraintSet.applyTo(binding.resumeLayout)
        }

        // An empty result means there is no draft, and hasReviewDraft is posted as false.
        val reviewDraft =
            pdpViewModel.reviewDrafts
                .find(pdpViewModel.itemId)
        pdpViewModel
            .hasReviewDraft
            .postValue(reviewDraft.isNotEmpty())
    }

    /**
     * Saves the review draft only for items without a submitted review, and calls super after the
     * save.
     */
    override fun onDestroyView() {
        val model = pdpViewModel
        // For example, a title of "Good", an empty comment and a rating of "5" count as one empty
        // field, so the draft is saved. A field whose value is null does not count as empty.
        if (model.submittedReviews.find(model.itemId).isEmpty()) {
            val draft = normalizeReview(model.reviewDrafts.find(model.itemId))
            // Keep the draft when any of the fields was left empty
            if (model.reviewTitle.value?.isEmpty() == true ||
                model.reviewComment.value?.isEmpty() == true ||
                model.reviewRating.value?.isEmpty() == true
            ) {
                model.reviewDraftStore.save(model.itemId, draft)
            }
        }
        super.onDestroyView()
    }

    /**
     * The two checks are independent. If both flags are true, the default image is requested last
     * into the same view and replaces the product card image. If neither is true, the image is
     * left as it is.
     */
    fun loadCardImage() {
        if (pdpViewModel.hasCardImage.value == true) {
            Glide.with(requireContext())
                .load(pdpViewModel.cardImageUrl)
                .centerCrop()
                .into(binding.cardImage)
        }
        if (pdpViewModel.showDefaultCardImage.value == true) {
            Glide.with(requireContext())
                .load(R.drawable.ic_ico_card_default)
                .centerCrop()
                .into(binding.cardImage)
        }
    }

    /**
     * True only for a guest (the "loggedGuestUser" flag in the "data" preferences) whose product
     * has a category containing "LICORES" in any letter case and whose selected item quantity is
     * still 0.
     */
    fun requiresLoginForAlcohol(): Boolean {
        val sharedPreferences = requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        val isGuest = sharedPreferences.getBoolean("loggedGuestUser", false)

        if (isGuest) {
            val categories = pdpViewModel.categories.value
            // Uppercasing with Locale.ROOT keeps the match independent of the device language. For
            // example, "/Bebidas/licores/" matches.
            val licoresCategories = categories?.filter {
                it.uppercase(Locale.ROOT).contains("LICORES")
            }

            // With a quantity of 2 the same product returns false, so only the first addition asks
            // for login. Null categories also give false.
            if (!licoresCategories.isNullOrEmpty() && pdpViewModel.getSelectedItem().quantity == 0) {
                return true // go to login screen
            }
        }
        return false
    }

    /**
     * Adds one unit of the product using the seller of the first SKU of the first item, with the
     * current item options.
     */
    fun addDefaultItemToCart() {
        val itemId = pdpViewModel.itemId
        val items = pdpViewModel.getProductDetail().items
        // Throws if items or sellers is null, or if either list is empty.
        val sellers = items!![0].skus[0].sellers
        val sellerId = sellers!![0].sellerId
        val itemquantity = 1
        val options = pdpViewModel.getItemOptions()
        val request = CartItemRequest(
            itemId, itemquantity, sellerId,
            options = options
        )
        cartViewModel.addItem(request, false)
        // The local quantity is set to 1 straight away, without waiting for the cart call to
        // finish.
        pdpViewModel.getSelectedItem().quantity = itemquantity
        logAddToCart(pdpViewModel.getProductDetail(), pdpViewModel.discount.value, pdpViewModel.price.value)
    }

    /**
     * Decides whether the product can go into the current cart. It returns true when the cart
     * already uses the product's sales channel, or when the cart is empty, in which case the cart
     * is switched to the product's channel. So this is not a read-only check.
     */
    fun checkSalesChannel(): Boolean {
        var isLocalItem = false
        val orderFormSellerType = cartViewModel.getActualSalesChannel()
        // The preferred channel is used only when keepPreferredSalesChannel is set. Otherwise the
        // channel is computed. The flag is reset right after, so it applies to just one call.
        pdpViewModel.salesChannel = pdpViewModel.preferredSalesChannel
        if (!pdpViewModel.keepPreferredSalesChannel) {
            pdpViewModel.salesChannel = pdpViewModel.computeSalesChannel()
        }
        pdpViewModel.keepPreferredSalesChannel = false
        // In both true cases the chosen channel is stored under "salesChannel" in local storage.
        if (orderFormSellerType == pdpViewModel.salesChannel) {
            isLocalItem = true
            storageDataHelper.putString(
                "salesChannel",
                orderFormSellerType.toString()
            )
        } else {
            // For example, a cart on channel 2 with a product on channel 3 and no cart items
            // returns true and moves the cart to channel 3. With one item in the cart it returns
            // false and nothing is stored.
            if (pdpViewModel.salesChannel != orderFormSellerType && pdpViewModel.cartItemsCount == 0) {
                isLocalItem = true
                storageDataHelper.putString(
                    "salesChannel",
                    pdpViewModel.salesChannel.toString()
                )
                cartViewModel.setSalesChannel(pdpViewModel.salesChannel)
            }
        }
        // False means the caller should report a sales channel conflict.
        return isLocalItem
    }

    /**
     * Buy-now path. When the channel fits, it applies the last quantity, clears the cart command,
     * validates the quantity to add, updates the cart in the validation callback, and opens
     * checkout with buy-now requested.
     */
    fun startAddToCart() {
        if (checkSalesChannel()) {
            if (requiresLoginForAlcohol()) {
                // For a guest buying an alcohol item, the same steps are held in pendingAction,
                // and posting guestLoginRequired starts the login. onLoginResult runs them only if
                // a user is then logged in.
                isLoginRequested = true

                // Runs once the guest user has logged in
                pendingAction = {
                    pdpViewModel.cartCommandManager.applyQuantity(pdpViewModel.lastQuantity)
                    pdpViewModel.cartCommandManager.command = CartCommand.NO_COMMAND
                    pdpViewModel.validateQuantity(pdpViewModel.quantityToAdd) {
                        updateQuantity(pdpViewModel.quantityToAdd)
                    }
                    navigateToOrderForm(true)
                }

                pdpViewModel.guestLoginRequired.postValue(true)
            } else {
                // navigateToOrderForm is called right after validateQuantity, not inside its
                // callback, so the navigation does not wait for the validation to finish.
                pdpViewModel.cartCommandManager.applyQuantity(pdpViewModel.lastQuantity)
                pdpViewModel.cartCommandManager.command = CartCommand.NO_COMMAND
                pdpViewModel.validateQuantity(pdpViewModel.quantityToAdd) {
                    updateQuantity(pdpViewModel.quantityToAdd)
                }
                navigateToOrderForm(true)
            }
        } else {
            // The cart holds items from another sales channel, so nothing is added and the
            // conflict is shown instead.
            pdpViewModel.salesChannelConflict.postValue(true)
        }
    }

    /**
     * Posting queues the scroll on the view's message queue, so it runs after pending layout work.
     */
    override fun onScrollRequested() {
        binding.scrollView.post(ScrollToQuantitySummary(binding, 17))
    }

    /**
     * Adds or updates the cart line for this product. isAdding selects between addItem and
     * updateItem. When the listed item has additional indications, the additional offers are shown
     * instead of adding directly.
     */
    fun addToCart(orderItems: PlpItem?, dk2: CartItemRequest, isAdding: Boolean) {
        // The non-short-circuit and evaluates all three checks. A request of 0 while the command
        // manager is active and no last quantity exists makes the last quantity 1.
        if (pdpViewModel.cartCommandManager.isActive and (dk2.quantity == 0) and
            (pdpViewModel.lastQuantity == 0)
        ) {
            pdpViewModel.lastQuantity = 1
        }
        // The first-item food command always starts from a last quantity of 1.
        if (pdpViewModel.cartCommandManager.command ==
            CartCommand.FOOD_ADD_TO_CART_FIRST_ITEM
        ) {
            pdpViewModel.lastQuantity = 1
        }

        pdpViewModel.validateQuantity(dk2.quantity) {
            // Whether the item is not yet in the cart
            pdpViewModel.isFirstAddition =
                pdpViewModel.cartQuantityHelper.getQuantity(
                    pdpViewModel.cartItems,
                    pdpViewModel.itemId,
                    pdpViewModel.getSelectedItem().seller
                ) <= 0
            // Runs inside the validation callback, so the sales channel is checked, and possibly
            // switched, only after the quantity passes validation.
            val isLocalItem = checkSalesChannel()
            if (isLocalItem) {
                // The held action always takes the adding branch and logs the analytics event,
                // whatever the value of isAdding.
                if (requiresLoginForAlcohol()) {
                    pendingAction = {
                        logAddToCart(
                            pdpViewModel.getProductDetail(),
                            pdpViewModel.discount.value,
                            pdpViewModel.price.value
                        )
                        if (orderItems?.additionalIndications != null) {
                            pdpViewModel.showAdditionalOffers()
                        } else {
                            cartViewModel.addItem(dk2, false)
                        }
                    }
                    pdpViewModel.guestLoginRequired.setValue(true)
                } else {
                    // Only real additions are logged as add_to_cart; quantity changes go straight
                    // to updateItem.
                    if (isAdding) {
                        logAddToCart(
                            pdpViewModel.getProductDetail(),
                            pdpViewModel.discount.value,
                            pdpViewModel.price.value
                        )
                        if (orderItems?.additionalIndications != null) {
                            pdpViewModel.showAdditionalOffers()
                        } else {
                            cartViewModel.addItem(dk2, false)
                        }
                    } else {
                        cartViewModel.updateItem(dk2)
                    }
                }
            } else {
                if (pdpViewModel.cartItemsCount == 0) {
                    if (requiresLoginForAlcohol()) {
                        pendingAction = {
                            cartViewModel.setSalesChannel(pdpViewModel.salesChannel)
                            if (orderItems?.additionalIndications != null) {
                                pdpViewModel.showAdditionalOffers()
                            } else {
                                cartViewModel.addItem(dk2, false)
                            }
                        }
                        pdpViewModel.guestLoginRequired.setValue(true)
                    } else {
                        cartViewModel.setSalesChannel(pdpViewModel.salesChannel)
                        if (isAdding) {
                            if (orderItems?.additionalIndications != null) {
                                pdpViewModel.showAdditionalOffers()
                            } else {
                                cartViewModel.addItem(dk2, false)
                            }
                        } else {
                            cartViewModel.updateItem(dk2)
                        }
                    }
                } else {
                    // The cart is not empty and uses another sales channel, so nothing is sent to
                    // the cart.
                    pdpViewModel.salesChannelConflict.postValue(true)
                }
            }
        }
    }

    /**
     * Sets the cart line for the first seller of the first SKU to exactly this quantity, with the
     * current options, and mirrors the same quantity on the selected item without waiting for the
     * cart.
     */
    fun updateQuantity(quantity: Int) {
        val id = pdpViewModel.itemId
        val items = pdpViewModel.getProductDetail().items
        val sellers = items!![0].skus[0].sellers
        val sellerId = sellers!![0].sellerId
        val options = pdpViewModel.getItemOptions()
        val request = CartItemRequest(
            id, quantity, sellerId,
            options = options
        )
        cartViewModel.updateItem(request)
        pdpViewModel.getSelectedItem().quantity = quantity
    }

    /**
     * Keeps the quantity and seller of the given request, but replaces the item id and options
     * with those currently selected on this page.
     */
    fun copyWithOptions(dk2: CartItemRequest): CartItemRequest {
        return CartItemRequest(
            pdpViewModel.itemId,
            dk2.quantity,
            dk2.seller,
            options = pdpViewModel.getItemOptions()
        )
    }

    /**
     * Adds the request's quantity unless the product is marked as not addable. In that case the
     * high-demand state is raised instead.
     */
    fun addItemOrShowHighDemand(dk2: CartItemRequest) {
        if (checkSalesChannel()) {
            // Only an explicit false blocks the add; null and true both proceed.
            if (pdpViewModel.canAddToCart != null && pdpViewModel.canAddToCart == false) {
                highDemandViewModel.isHighDemand.value = true
            } else {
                // Unlike the other add paths, this request is built without item options.
                val request = CartItemRequest(pdpViewModel.itemId, dk2.quantity, dk2.seller)
                cartViewModel.addItem(request, false)
            }
        } else {
            pdpViewModel.salesChannelConflict.postValue(true)
        }
    }

    /**
     * Refreshes state that may have changed while the page was hidden, such as the card image, the
     * sellers for the current selection, and the order form.
     */
    override fun onResume() {
        super.onResume()
        if (binding.addressSelector
                .mBinding
                ?.addressInput
                ?.text
                .isNullOrEmpty()
        ) {
            binding.addressSelector
                .mBinding
                ?.addressInputLayout
                ?.endIconMode = 2
        }
        // Stays true until onPause sets it to false.
        pdpViewModel.isScreenActive = true
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar?.hide()
        loadCardImage()

        // Rebuilds the seller list only once a product with items has loaded.
        if (pdpViewModel.productResponse != null && pdpViewModel
                .getProductDetail()
                .items != null
        ) {
            pdpViewModel.updateSkus(
                pdpViewModel
                    .getProductDetail()
                    .items!!
            )
            pdpViewModel.resetSellers()
            // Collects the sellers of every SKU, across all items, that matches the selected item
            // id, size and color. For example, two items each with one matching SKU holding two
            // sellers give four sellers. A matching SKU with null sellers throws.
            val references = ArrayList<Seller>()
            for (item in pdpViewModel
                .getProductDetail()
                .items!!) {
                references.addAll(item.skus.filter {
                    pdpViewModel.matchesSelection(
                        it,
                        pdpViewModel
                            .getSelectedItem()
                            .id,
                        pdpViewModel.selectedSize,
                        pdpViewModel.selectedColor
                    )
                }.flatMap { it.sellers!! })
            }
            pdpViewModel.updateSellers(references)
        }
        // The raw stored order form is parsed for its id, and a missing value is treated as an
        // empty string.
        val sharedPreferences =
            requireContext().getSharedPreferences("data", Context.MODE_PRIVATE)
        val localOrderForm = sharedPreferences.getString("localOrderForm", "") ?: ""
        val newId = OrderFormParser.getOrderFormId(localOrderForm)
        // Reloads only when an id was recorded before and it has changed. For example, the first
        // resume records "A" without reloading, and a later resume that finds "B" reloads the
        // product and the order form.
        if (lastOrderFormId.isNotEmpty() && newId != lastOrderFormId) {
            binding.contentLayout.visibility = View.GONE
            binding.shimmerLayout.visibility = View.VISIBLE
            binding.shimmerLayout.startShimmer()
            pdpViewModel.loadProduct()
            pdpViewModel.refreshOrderForm()
        }
        // Recorded on every resume, so each change triggers just one reload.
        lastOrderFormId = newId
    }

    override fun onPause() {
        super.onPause()
        pdpViewModel.isScreenActive = false
    }

    /**
     * The lookup uses the activity's fragment manager with an exact tag. It returns true only if
     * the menu exists and is currently visible.
     */
    fun isAdditionalOffersVisible(): Boolean {
        val bottomMenu = requireActivity().supportFragmentManager
            .findFragmentByTag("MyShoppingAditionalOffersBottomMenu")
        return bottomMenu != null && bottomMenu.isVisible
    }

    /**
     * Copies the newly selected address and order form id from the session into the view model,
     * then reports through a fragment result whether the address changed.
     */
    fun updateAddress() {
        if (::bottomMenuFragment.isInitialized) {
            bottomMenuFragment.dismiss()
        }
        binding.addressSelector.address
        // Both session reads use !!, so a missing selected address or local order form throws
        // here.
        pdpViewModel.addressId = SessionManager.getSelectedAddress(requireContext())!!.id
        pdpViewModel.addressDescription = SessionManager.getSelectedAddress(requireContext())!!.fullAddress
        pdpViewModel.orderFormId =
            SessionManager.getLocalOrderForm(requireContext())!!.orderFormId

        // The result is sent for both values, so listeners also learn when the address did not
        // change.
        val isChangeAddress = binding.addressSelector.cahngeAddress
        setFragmentResult(
            "changeAddress",
            bundleOf("isChangeAddress" to isChangeAddress)
        )
        // An address change reloads the product just like the first load, then shows a
        // confirmation and stores "pdpChangeDependecy" as true.
        if (isChangeAddress) {
            // isFirstLoad is set to true and then back to false around the reload, so a later view
            // creation does not load the product a second time.
            this.isFirstLoad = true
            pdpViewModel.resetProduct()
            binding.contentLayout.visibility = View.GONE
            pdpViewModel.showContent.postValue(false)
            pdpViewModel.showDetails.postValue(false)
            pdpViewModel.showLoading.postValue(true)
            pdpViewModel.showShimmer.postValue(true)
            binding.shimmerLayout.visibility = View.VISIBLE
            binding.shimmerLayout.startShimmer()
            pdpViewModel.loadProduct()
            this.isFirstLoad = false
            (activity as MainActivity).showSuccessMessage(
                getString(
                    R.string.deliverymethods_address_have_been_updated
                )
            )
            // Clearing the flag afterwards keeps a later call from repeating the reload for the
            // same change.
            storageDataHelper.saveBoolean("pdpChangeDependecy", true)
            binding.addressSelector.cahngeAddress = false
        }
    }

    /**
     * Both results refresh the address. If the user is still not logged in, the screen shows a
     * message and goes back. Otherwise an item waiting for a list is added now, and a held-back
     * cart action runs.
     */
    fun onLoginResult(sessionResult: String) {
        // Both results refresh the address. The "MyShopping" result first closes the lists menu's
        // dialog if one was set.
        if (sessionResult == "MyShopping") {
            if (::bottomMenuFragment.isInitialized) bottomMenuFragment.dialog?.dismiss()
            updateAddress()
        } else {
            updateAddress()
        }
        // The logged user is read after updateAddress, so the checks below see the session as it
        // is after login.
        val loggedUser = SessionManager.getLoggedUser(requireContext())

        // No user means the login did not complete: the screen shows a message and goes back, and
        // the held list item stays pending.
        if (loggedUser == null) {
            navigateToDeliveryMethods()
        } else if (pendingItem != null) {
            addToList()
        }
        // The action is taken and cleared before it runs, so it can run at most once. Without a
        // logged user it is dropped.
        val action = pendingAction
        pendingAction = null
        if (loggedUser != null) action?.invoke()
        // The order form is refreshed in every case, whether or not the login succeeded.
        pdpViewModel.refreshOrderForm()
    }

    /**
     * Shows a message through the host activity and then goes back one step. The cast requires the
     * host to be MainActivity.
     */
    fun navigateToDeliveryMethods() {
        (activity as MainActivity)
            .showMessage(
                getString(
                    R.string.deliverymethods_buy_recieve_order_navigate
                )
            )
        requireActivity().onBackPressed()
    }

    fun navigateToOrderForm(isBuyNow: Boolean) {
        // Set before the navigation so that onCreateView reloads the cart and order form when the
        // user returns.
        pdpViewModel.navigatingToCheckout.postValue(true)
        try {
            val orderFormId = pdpViewModel.orderFormId
            val context = requireContext()
            // Guests never count as members, and a missing profile also gives false.
            val hasMembership = !SessionManager.isGuestUser(context) &&
                SessionManager.getUserProfile(context)?.hasMembership == true
            // Buy-now is passed on only when requested and the user has a membership. For example,
            // a guest's buy-now becomes false.
            val action = ActionMyShoppingPDPFragmentToCheckout(orderFormId, isBuyNow and hasMembership)
            action.setHasCoverage(pdpViewModel.coverageHelper.hasCoverage(requireContext()))
            action.setFromFood(pdpViewModel.fromFood)
            findNavController().navigate(action)
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Logs an add_to_wishlist analytics event each time it is called, then either opens the lists
     * menu for one unit of the selected item or, when no user is logged in, holds the item and
     * asks for login.
     */
    fun addToList() {
        val analytics = ecommerceAnalyticsEvent
        val product = pdpViewModel.getProductDetail()
        val discount = pdpViewModel.discount.value
        val price = pdpViewModel.price.value
        // Category levels 1 and 2 come from the first category. get(0) throws on an empty category
        // list.
        val bundle = Bundle().apply {
            putString("currency", "COP")
            putString("item_category", categoryLevel(product.categories?.get(0), 1))
            putString("item_category2", categoryLevel(product.categories?.get(0), 2))
            product.productId?.let { putString("item_id", it) }
            product.name?.let { putString("item_name", it) }
            discount?.let { putString("discount", it) }
            product.brand?.let { putString("item_brand", it) }
            product.subcategoryId?.let {
                it.toFloat()
                putString("item_category3", product.subcategoryId.toString())
            }
            price?.let { putString("price", it) }
        }
        // The item bundle goes in as a one-element array. The element is "food" unless isNonFood
        // is exactly true.
        val eventBundle = Bundle().apply {
            putString("event_name", "add_to_wishlist")
            putString("element", if (product.isNonFood == true) "non-food" else "food")
            putString("section", "pdp")
            putString("origin", "app")
            putParcelableArray("items", arrayOf(bundle))
        }
        analytics.firebaseAnalytics.logEvent("add_to_wishlist", eventBundle)

        val itemId = pdpViewModel.getSelectedItem().id
        val seller = pdpViewModel.getSelectedItem().seller
        // Always one unit of the selected item, with its seller.
        val orderItem = OrderItems(
            itemId,
            1, seller
        )
        val loggedUser = SessionManager.getLoggedUser(requireContext())
        if (loggedUser != null) {
            pendingItem = null
            val listsMenu = MyShoppingMyListsBottomMenu(4)
            listsMenu.setItem(orderItem)
            listsMenu.show(
                requireActivity().supportFragmentManager, "MyShoppingMyListsBottomMenu"
            )
        } else {
            // Posting loginRequired starts the login, and onLoginResult calls this method again
            // once a user exists, so the event is logged a second time on retry.
            pendingItem = orderItem
            pdpViewModel.loginRequired.setValue(true)
        }
    }

    /**
     * Sends an add_to_cart analytics event whose item bundle is built the same way as the one in
     * addToList. Optional fields are added only when they are non-null.
     */
    fun logAddToCart(
        product: ProductDetail,
        discount: String?,
        price: String?
    ) {
        val analytics = ecommerceAnalyticsEvent
        val bundle = Bundle().apply {
            putString("currency", "COP")
            putString("item_category", categoryLevel(product.categories?.get(0), 1))
            putString("item_category2", categoryLevel(product.categories?.get(0), 2))
            product.productId?.let { putString("item_id", it) }
            product.name?.let { putString("item_name", it) }
            discount?.let { putString("discount", it) }
            product.brand?.let { putString("item_brand", it) }
            product.subcategoryId?.let {
                it.toFloat()
                putString("item_category3", product.subcategoryId.toString())
            }
            price?.let { putString("price", it) }
        }

        // The element and section values are fixed for this screen.
        val eventBundle = Bundle().apply {
            putString("event_name", "add_to_cart")
            putString("element", "agregar")
            putString("section", "pdp")
            putString("origin", "app")
            putParcelableArray("items", arrayOf(bundle))
        }
        analytics.firebaseAnalytics.logEvent(
            "add_to_cart",
            eventBundle
        )
    }
}
