/*
 * Drives the price-checker screen: at construction it looks up the store whose coverage holds the
 * device's last known position. Each scanned product then fills the name and price LiveData, joins
 * an in-memory checked list whose totals are recomputed, and starts a lookup for a matching
 * coupon. A cached checked list is restored only when its first entry was created on the same
 * calendar day as the global time. Coupon requests go through CouponManager, which stamps
 * lastActivationTime, and both coupon callbacks wait until two seconds have passed from that stamp
 * before they update the coupon, loaders, messages, error flags and analytics.
 */
package com.syverio.appcompania.viewmodels.checkprice

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lists.ProductCheckedLists
import com.syverio.appcompania.models.lists.ProductDetailLists
import com.syverio.appcompania.models.newmydiscount.DiscountModel
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ActivateOrDeactivateCouponUseCase
import unnamed.BaseViewModel
import unnamed.CacheConfig
import unnamed.CacheSDK
import unnamed.CouponResponse
import unnamed.GetDiscountsUseCase
import unnamed.GlobalTimeUseCase
import unnamed.NetworkChecker
import unnamed.ProductCacheReader
import unnamed.ProductDiscount
import unnamed.ProductScannedModel
import unnamed.ProfileDataJsonUseCase
import unnamed.ServiceError
import unnamed.ValidateDeliveryMethodUseCase
import repository.checkprice.CheckPriceRepository
import unnamed.CoverageStoreResult
import unnamed.Environment
import unnamed.ProductResume
import unnamed.SharedPreferenceUtils
import unnamed.ValidateCoverRequest

/**
 * Implements the coupon use case's callback itself. The answers reach
 * onSuccessActivateAndDeactivateCoupon and onFailureActivateAndDeactivateCoupon only when this
 * view model is the callback passed to CouponManager.activateCoupon.
 */
class CheckPriceViewModel(
    val app: Application,
    private val globalTimeUseCase: GlobalTimeUseCase,
    private val activateOrDeactivateCouponUseCase: ActivateOrDeactivateCouponUseCase,
    private val validateDeliveryMethodUseCase: ValidateDeliveryMethodUseCase,
    private val network: NetworkChecker,
    private val getProfileDataJsonUseCase: ProfileDataJsonUseCase
): BaseViewModel(app), ActivateOrDeactivateCouponUseCase.Callback{
    var isPriceChecked = false
    var isScanning = false
    var isCouponPending: Boolean = false
    var originalPrice: Double? = null
    var finalPrice: Double? = null
    var isDiscountApplied: Boolean = false

    /**
     * Assigned by onProductResumeSuccess. It must be set before a successful coupon answer
     * arrives, because that callback reads it for analytics and an unset lateinit throws when
     * read.
     */
    lateinit var productScanned: ProductScannedModel
    /**
     * Epoch milliseconds of the latest activateCoupon call, and both callbacks measure their
     * two-second wait from it. It stays 0 until the first activation, so a callback without a
     * prior request never waits.
     */
    private var lastActivationTime: Long = 0L

    var productCode: String = ""
    var barcode: String = ""

    var quantityText = MutableLiveData<String>()
    var couponName = MutableLiveData<String>()
    var productName = MutableLiveData<String>()
    var productImage = MutableLiveData<String>()
    var errorMessage = MutableLiveData<String>()
    var maxItems: Int? = 0

    var lastScannedCode: String = ""
    /**
     * Holds the first error message from a failed coverage check or product lookup. It is null
     * when that error list was empty.
     */
    var scanError: String? = ""

    private var showScannerDialog = MutableLiveData<Boolean>()
    private var showConfirmDialog = MutableLiveData<Boolean>()
    internal var showCheckoutButton = MutableLiveData<Boolean>()
    internal val isLoadingProducts = MutableLiveData<Boolean>()

    internal val isProductListVisible = MutableLiveData<Boolean>()
    internal val showEmptyState = MutableLiveData<Boolean>()

    fun getShowScannerDialog(): MutableLiveData<Boolean> = showScannerDialog
    fun getShowConfirmDialog(): MutableLiveData<Boolean> = showConfirmDialog
    fun getShowCheckoutButton(): MutableLiveData<Boolean> = showCheckoutButton
    fun getIsLoadingProducts(): MutableLiveData<Boolean> = isLoadingProducts

    fun getIsProductListVisible(): MutableLiveData<Boolean> = isProductListVisible
    fun getShowEmptyState(): MutableLiveData<Boolean> = showEmptyState

    val showDiscountError = MutableLiveData<Boolean>()

    private var currentCouponId = ""

    /**
     * The working list behind the totals. It is restored from cache and grown by scans, and after
     * each scan a copy goes to cartProducts, so observers receive a new list instance rather than
     * this mutable one.
     */
    internal var checkedProductList = ArrayList<ProductCheckedLists>()
    private var discountList = MutableLiveData<List<ProductDiscount>>()
    internal var selectedDiscount = MutableLiveData<DiscountModel?>()

    internal var isCouponEnabled = MutableLiveData(false)
    private var isDeliveryValid = MutableLiveData<Boolean>()

    fun isCouponEnabled(): MutableLiveData<Boolean> = isCouponEnabled
    fun getIsDeliveryValid(): MutableLiveData<Boolean> = isDeliveryValid
    fun getDiscountList(): MutableLiveData<List<ProductDiscount>> = discountList

    fun getSelectedDiscount(): MutableLiveData<DiscountModel?> = selectedDiscount

    var totalQuantity = MutableLiveData<String>()
    var totalPriceText = MutableLiveData<String>()
    var couponError = MutableLiveData<String>()
    var couponMessage = MutableLiveData<String>()

    /**
     * Read through ProductCacheReader. getCompressDataFromCache deletes the checked list's entry
     * here once that list is out of date.
     */
    internal val cacheStore = CacheSDK(CacheConfig(app))

    var snackbarMessage = MutableLiveData<String>()
    var showNetworkError = MutableLiveData<Boolean>()
    var showServerError = MutableLiveData<Boolean>()

    /**
     * Only the first error is inspected: its message must equal "not network" exactly. Otherwise
     * the network checker is asked at call time, so a server error while offline also counts as a
     * connection error. The failure callback uses this to choose between the network and server
     * error flags.
     */
    fun hasConnectionError(errors: List<ServiceError>): Boolean {
        return when {
            errors.isNotEmpty() && errors[0].message == "not network" -> true
            !network.isNetworkAvailable(app) -> true
            else -> false
        }
    }

    internal var isDiscountLoading = MutableLiveData<Boolean>()
    fun isDiscountLoading(): MutableLiveData<Boolean> = isDiscountLoading

    internal var isLoaderVisible = MutableLiveData<Boolean>()

    private fun setCouponLoader(status: Boolean) {
        isLoaderVisible.value = status
    }

    /**
     * A null newStatus leaves the active flag untouched and changes only the loaders. A non-null
     * status is written both to the given coupon and to the current selection, whether or not they
     * are the same instance.
     */
    fun updateCouponState(
        coupon: DiscountModel,
        newStatus: Boolean?,
        loading: Boolean
    ) {
        newStatus?.let {
            coupon.active = it
            selectedDiscount.value?.active = it
        }
        coupon.loaderActivate = loading
        isDiscountLoading.value = loading
    }

    /**
     * Used after a rejected or failed request: it clears the loaders and keeps the coupon's
     * previous active state.
     */
    private fun resetDiscount(coupon: DiscountModel) {
        updateCouponState(coupon, newStatus = null, loading = false)
    }




    /**
     * A null cache read empties the list and hides checkout. Otherwise the first entry's creation
     * time decides freshness for the whole list.
     */
    suspend fun getCompressDataFromCache() {

        val listChecked = ProductCacheReader.readCheckedProducts(cacheStore)

        if (listChecked != null) {
            val productCreatedTime = listChecked[0].createdTime
            val deviceTime = globalTimeUseCase.currentTime()

            // Both times are cut to local midnight, so only calendar dates are compared, and a
            // null time falls back to epoch 0. Example: created at 23:50 yesterday and read at
            // 00:10 today, the current midnight is after the product's midnight, so the list is
            // dropped.
            val currentDate = Calendar.getInstance().apply {
                timeInMillis = deviceTime ?: 0L
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            val productDate = Calendar.getInstance().apply {
                timeInMillis = productCreatedTime ?: 0L
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            // The cached list only stays valid for the day it was created
            if (currentDate.after(productDate)) {
                // The stale list is removed from the cache as well as from memory, so it is not
                // read again.
                cacheStore.delete("CPL1")
                checkedProductList.clear()
                showCheckoutButton.value = false
            } else {
                checkedProductList.clear()
                checkedProductList.addAll(listChecked)
                // calculateTotals also shows the checkout button, so a restored list makes it
                // visible.
                calculateTotals()
            }
        } else {
            checkedProductList.clear()
            showCheckoutButton.value = false
        }
    }

    fun hideScannerDialog() {
        showScannerDialog.value = false
    }

    fun showEmptyStateMessage() {
        showEmptyState.value = true
    }

    /**
     * Sums the amounts into totalQuantity, and price times amount into the total. Prices are
     * stored as German-formatted strings, so the dots are removed before parsing as Int, and a
     * price that still fails to parse adds nothing. Example: "1.299" ×2 plus "850" ×1 gives 2598 +
     * 850 = 3448, shown as "3.448". The checkout button is shown even for an empty list.
     */
    fun calculateTotals() {

        var totalQty = 0
        checkedProductList.forEach {

            totalQty = totalQty.plus(it.productList.amount)
        }
        totalQuantity.value = totalQty.toString()

        var total = 0
        checkedProductList.forEach {

            val amount = it.productList.amount
            val priceFormatter = it.productList.price.replace(".", "").toIntOrNull()

            if (priceFormatter != null) {
                val price = priceFormatter.times(amount)
                total = total.plus(price)
            }
        }

        // German grouping uses dots, the same format the per-item prices were written in.
        val nf = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
        val priceFormat = nf.format(total)

        totalPriceText.value = priceFormat
        showCheckoutButton.value = true
    }

    /**
     * The work runs in viewModelScope, so the wait suspends instead of blocking. A successful
     * response sets the new state, posts a message, hides the loader and logs an analytics event.
     * An unsuccessful one only clears the loaders.
     */
    override fun onSuccessActivateAndDeactivateCoupon(
        coupon: DiscountModel,
        oldPrice: DiscountModel?,
        isBNPL: Boolean,
        quickbuyEnabled: Boolean,
        status: Int,
        response: CouponResponse
    ) {
        viewModelScope.launch {

            // Wait until at least two seconds have passed since lastActivationTime
            val elapsed = System.currentTimeMillis() - lastActivationTime

            // Example: an answer arriving 600 ms after activation waits 1400 ms, and one arriving
            // after 2500 ms does not wait. The coupon state therefore never changes sooner than
            // two seconds after the request.
            val timeToWait = 2000 - elapsed
            if (timeToWait > 0) {
                delay(timeToWait)
            }

            if (response.success) {
                // Any status other than 2 marks the coupon active. The loader is hidden below once
                // the answer is handled.
                val newStatus = status != 2
                updateCouponState(coupon, newStatus, loading = false)

                // Reads the flag that updateCouponState just wrote, so the message matches the new
                // state.
                if (coupon.active) {
                    snackbarMessage.postValue(app.getString(R.string.new_my_discount_activate_coupon))
                } else {
                    snackbarMessage.postValue(app.getString(R.string.new_my_discount_deactivate_coupon))
                }

                setCouponLoader(false)

                val firebaseAnalytics = FirebaseAnalytics.getInstance(app)
                val activeStatus = coupon.active

                val param = Bundle()
                param.apply {
                    putInt(FirebaseAnalytics.Param.ITEM_ID, productScanned.id)
                    putString(FirebaseAnalytics.Param.ITEM_NAME, productScanned.name)
                    putDouble(FirebaseAnalytics.Param.PRICE, productScanned.price)


                    // The discount fields come from the first discount entry only, and are added
                    // only when discounts is non-null.
                    productScanned.discounts?.get(0)?.let {
                        putString(FirebaseAnalytics.Param.ITEM_BRAND, it.brand)
                        putString("discount", it.discount)
                        putString(FirebaseAnalytics.Param.ITEM_CATEGORY, it.category)
                        putString(FirebaseAnalytics.Param.ITEM_CATEGORY2, it.category2)
                    }

                    // The label reflects the state after the update, not the one before the
                    // request.
                    putString("element", if (activeStatus == true) "Activado" else "Desactivado")
                    putString("section", "chequeador")
                    putString("origin", "app")
                }
                firebaseAnalytics.logEvent("activate_discount", param)
            } else {
                resetDiscount(coupon)
                setCouponLoader(false)
            }
        }
    }

    /**
     * Waits the same two-second minimum, then raises either the network or the server error flag.
     * It restores the loaders without changing the coupon's active state.
     */
    override fun onFailureActivateAndDeactivateCoupon(
        errors: List<ServiceError>,
        coupon: DiscountModel,
        oldPrice: DiscountModel?,
        isBNPL: Boolean
    ) {
        viewModelScope.launch {

            // Wait until at least two seconds have passed since lastActivationTime
            val elapsed = System.currentTimeMillis() - lastActivationTime

            val timeToWait = 2000 - elapsed
            if (timeToWait > 0) {
                delay(timeToWait)
            }

            if (hasConnectionError(errors)) {
                showNetworkError.postValue(true)
            } else {
                showServerError.postValue(true)
            }

            resetDiscount(coupon)
            setCouponLoader(false)
        }
    }

    // ---- What the screen reads and calls besides (the price checker's scan, store and coupon).

    val context: Context get() = app

    /** The customer the lookups are made for: the stored profile, sent as the profile data. */
    inner class UserSession {
        /**
         * The profile data is read from the use case on each call and nothing is kept here.
         */
        fun getUserId(): String = getProfileDataJsonUseCase.getProfileDataJson()
    }

    val userSession = UserSession()

    /** The server's clock, asked when the screen opens. */
    val apiTimeRepository: GlobalTimeUseCase get() = globalTimeUseCase

    /** The store the prices are checked at: the one whose coverage holds the device's position. */
    var storeCode: String = ""
    var storeName = MutableLiveData<String>()
    var lastClickTime: Long = 0L

    /** The products checked so far (the temporary list), for the summary panel. */
    val cartProducts = MutableLiveData<List<ProductCheckedLists>>()

    /** The scanned product's price at the store. */
    val priceText = MutableLiveData<String>()

    /** Activates or deactivates the scanned product's coupon; the answer comes back to this view model. */
    inner class CouponManager {
        fun activateCoupon(
            coupon: DiscountModel,
            oldPrice: DiscountModel?,
            isBNPL: Boolean,
            quickbuyEnabled: Boolean,
            callback: ActivateOrDeactivateCouponUseCase.Callback
        ) {
            // The time is stamped before the request, so the callbacks' two-second minimum counts
            // from the moment the request was sent.
            lastActivationTime = System.currentTimeMillis()
            activateOrDeactivateCouponUseCase.execute(coupon, oldPrice, isBNPL, quickbuyEnabled, callback)
        }
    }

    val couponManager = CouponManager()

    init {
        // Starts the coverage lookup as soon as the view model is built. It ends silently without
        // tokens, permission or a last known location.
        validateStoreCoverage()
    }

    /**
     * Finds the store whose coverage holds the device's last known position (with the location
     * permission granted); a position outside every store's coverage shows the far-away warning.
     */
    fun validateStoreCoverage() {
        val granted = app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Tokens are checked before permission, and a missing one of either ends the call with no
        // visible state change.
        val tokens = SharedPreferenceUtils.getAppTokens(app, 1) ?: return
        if (!granted) return
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS is tried first, then the network provider. A provider that throws or has no fix is
        // skipped, and with neither the coverage request is not made.
        val location: Location = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstNotNullOfOrNull { runCatching { manager.getLastKnownLocation(it) }.getOrNull() } ?: return
        // On success, storeCode and storeName are set only when the position is covered, otherwise
        // the network error flag is raised. On error, only the first message is stored in
        // scanError.
        CheckPriceRepository().validateCoverageStore(
            Environment.PROD, tokens.iaccessToken, tokens.accessToken,
            ValidateCoverRequest(location.latitude, location.longitude), "exito",
            { store: CoverageStoreResult ->
                if (store.inCoverage) {
                    storeCode = store.storeCode
                    storeName.postValue(store.storeName)
                } else {
                    showNetworkError.postValue(true)
                }
            },
            { errors -> scanError = errors.firstOrNull()?.message }
        )
    }

    /** The scanned product at the store: its name and price show, and it joins the temporary list. */
    fun onProductResumeSuccess(product: ProductResume) {
        // A PLU that is not numeric becomes id 0 in the scanned model.
        productScanned = ProductScannedModel(product.plu.toIntOrNull() ?: 0, product.name, product.price)
        // The price is formatted once and reused for the display text and the list entry, so
        // calculateTotals later parses this same German-formatted string.
        val price = (NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat).format(product.price)
        errorMessage.postValue("")
        productName.postValue(product.name)
        priceText.postValue("$$price")
        // The coupon lookup starts before the list update and answers later through postValue.
        findCoupon(product.plu)
        // viewModelScope launches on the main thread, which is why the setters below assign value
        // directly.
        viewModelScope.launch {
            // A repeat scan of the same PLU raises the existing entry's amount instead of adding a
            // duplicate. Example: scanning one item three times leaves a single entry with amount
            // 3.
            val existing = checkedProductList.firstOrNull { it.productList.itemId == product.plu }
            if (existing != null) {
                existing.productList.amount += 1
            } else {
                // The new entry is stamped with the global time, which getCompressDataFromCache
                // later compares by calendar day.
                checkedProductList.add(
                    ProductCheckedLists(
                        ProductDetailLists(
                            productTitle = product.name, itemId = product.plu, discountPercent = 0.0,
                            price = price, listPrice = price, pum = "", amountOtherOffers = 0.0,
                            otherOffersFrom = 0.0, isInternationalSeller = false, imageUrl = "",
                            allowAddCart = true, allowAddList = true, amount = 1, selected = true,
                            measurementUnit = null, unitMultiplier = null, showPrice = true, categories = null
                        ),
                        globalTimeUseCase.currentTime()
                    )
                )
            }
            calculateTotals()
            cartProducts.value = checkedProductList.toList()
            isLoadingProducts.value = false
            isDiscountLoading.value = false
        }
    }

    /** The barcode is not a product of the store (or the lookup failed): the reason shows. */
    fun onProductResumeError(errors: List<ServiceError>, code: Int) {
        // Clears the name and price so the previous product does not stay beside the error. The
        // not-found text is used when no message is available.
        scanError = errors.firstOrNull()?.message
        productName.postValue("")
        priceText.postValue("")
        errorMessage.postValue(scanError ?: app.getString(R.string.check_price_not_found))
        isLoadingProducts.postValue(false)
        isDiscountLoading.postValue(false)
    }

    /** The customer's coupon for the scanned product (by its PLU), which the coupon button activates. */
    fun findCoupon(plu: String) {
        // Clears the previous coupon first, so the last product's discount is not offered while
        // the lookup runs.
        selectedDiscount.postValue(null)
        GetDiscountsUseCase(app).getLobbyDiscounts(5, object : GetDiscountsUseCase.Listener {
            override fun onLobbyDiscountsSuccess(coupons: List<DiscountModel>) {
                // Takes the first coupon whose pluNumber equals the scanned PLU, or null when none
                // match.
                selectedDiscount.postValue(coupons.firstOrNull { it.pluNumber == plu })
            }

            // An error leaves the selection at the null posted before the lookup.
            override fun onLobbyDiscountsError(errors: List<ServiceError>) {}
        })
    }
}
