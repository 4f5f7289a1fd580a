package com.syverio.appcompania.viewmodels.checkprice

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lists.ProductCheckedLists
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
import unnamed.GlobalTimeUseCase
import unnamed.NetworkChecker
import unnamed.ProductCacheReader
import unnamed.ProductDiscount
import unnamed.ProductScannedModel
import unnamed.ProfileDataJsonUseCase
import unnamed.ServiceError
import unnamed.ValidateDeliveryMethodUseCase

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

    lateinit var productScanned: ProductScannedModel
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
    var scanError: String? = ""

    private var showScannerDialog = MutableLiveData<Boolean>()
    private var showConfirmDialog = MutableLiveData<Boolean>()
    private var showCheckoutButton = MutableLiveData<Boolean>()
    private val isLoadingProducts = MutableLiveData<Boolean>()

    private val isProductListVisible = MutableLiveData<Boolean>()
    private val showEmptyState = MutableLiveData<Boolean>()

    fun getShowScannerDialog(): MutableLiveData<Boolean> = showScannerDialog
    fun getShowConfirmDialog(): MutableLiveData<Boolean> = showConfirmDialog
    fun getShowCheckoutButton(): MutableLiveData<Boolean> = showCheckoutButton
    fun getIsLoadingProducts(): MutableLiveData<Boolean> = isLoadingProducts

    fun getIsProductListVisible(): MutableLiveData<Boolean> = isProductListVisible
    fun getShowEmptyState(): MutableLiveData<Boolean> = showEmptyState

    val showDiscountError = MutableLiveData<Boolean>()

    private var currentCouponId = ""

    private var checkedProductList = ArrayList<ProductCheckedLists>()
    private var discountList = MutableLiveData<List<ProductDiscount>>()
    private var selectedDiscount = MutableLiveData<DiscountModel?>()

    private var isCouponEnabled = MutableLiveData(false)
    private var isDeliveryValid = MutableLiveData<Boolean>()

    fun isCouponEnabled(): MutableLiveData<Boolean> = isCouponEnabled
    fun getIsDeliveryValid(): MutableLiveData<Boolean> = isDeliveryValid
    fun getDiscountList(): MutableLiveData<List<ProductDiscount>> = discountList

    fun getSelectedDiscount(): MutableLiveData<DiscountModel?> = selectedDiscount

    var totalQuantity = MutableLiveData<String>()
    var totalPriceText = MutableLiveData<String>()
    var couponError = MutableLiveData<String>()
    var couponMessage = MutableLiveData<String>()

    private val cacheStore = CacheSDK(CacheConfig(app))

    var snackbarMessage = MutableLiveData<String>()
    var showNetworkError = MutableLiveData<Boolean>()
    var showServerError = MutableLiveData<Boolean>()

    fun hasConnectionError(errors: List<ServiceError>): Boolean {
        return when {
            // Only the first error's message is checked. The device being offline also counts as a
            // connection error, whatever the errors say.
            errors.isNotEmpty() && errors[0].message == "not network" -> true
            !network.isNetworkAvailable(app) -> true
            else -> false
        }
    }

    private var isDiscountLoading = MutableLiveData<Boolean>()
    fun isDiscountLoading(): MutableLiveData<Boolean> = isDiscountLoading

    private var isLoaderVisible = MutableLiveData<Boolean>()

    private fun setCouponLoader(status: Boolean) {
        isLoaderVisible.value = status
    }

    fun updateCouponState(
        coupon: DiscountModel,
        newStatus: Boolean?,
        loading: Boolean
    ) {
        // A null status leaves the active flag as it is, and only the loading state changes.
        // resetDiscount relies on this.
        newStatus?.let {
            coupon.active = it
            // The selected coupon is changed in place, so observers of selectedDiscount are not
            // notified by this alone.
            selectedDiscount.value?.active = it
        }
        coupon.loaderActivate = loading
        isDiscountLoading.value = loading
    }

    private fun resetDiscount(coupon: DiscountModel) {
        updateCouponState(coupon, newStatus = null, loading = false)
    }




    suspend fun getCompressDataFromCache() {

        val listChecked = ProductCacheReader.readCheckedProducts(cacheStore)

        if (listChecked != null) {
            // The first entry's creation time stands for the whole cached list.
            val productCreatedTime = listChecked[0].createdTime
            val deviceTime = globalTimeUseCase.currentTime()

            val currentDate = Calendar.getInstance().apply {
                // Both times are cut to local midnight, so only the calendar day is compared. A
                // list created at 23:50 and read at 00:10 the next day counts as expired. A
                // missing time falls back to epoch 0.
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
                // The stored list is deleted so that later reads start from an empty list.
                cacheStore.delete("CPL1")
                checkedProductList.clear()
                showCheckoutButton.value = false
            } else {
                // The list is cleared before refilling so that repeated loads don't duplicate
                // entries.
                checkedProductList.clear()
                checkedProductList.addAll(listChecked)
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

    fun calculateTotals() {

        var totalQty = 0
        checkedProductList.forEach {

            // The total quantity counts every unit of every product, not the number of distinct
            // products.
            totalQty = totalQty.plus(it.productList.amount)
        }
        totalQuantity.value = totalQty.toString()

        var total = 0
        checkedProductList.forEach {

            val amount = it.productList.amount
            // Prices are strings with "." as thousands separator, so "12.500" becomes 12500. A
            // price that still isn't numeric after that is skipped and adds nothing to the total.
            val priceFormatter = it.productList.price.replace(".", "").toIntOrNull()

            if (priceFormatter != null) {
                val price = priceFormatter.times(amount)
                total = total.plus(price)
            }
        }

        // The German locale groups thousands with ".", so 12500 is shown as "12.500", the same
        // format the prices are read in.
        val nf = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
        val priceFormat = nf.format(total)

        totalPriceText.value = priceFormat
        // The checkout button is shown whenever totals are computed, even when the total is zero.
        showCheckoutButton.value = true
    }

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

            // The result is held back until two seconds after lastActivationTime. For example, a
            // reply after 500 ms waits another 1500 ms, and a reply after 2500 ms isn't delayed.
            val timeToWait = 2000 - elapsed
            if (timeToWait > 0) {
                delay(timeToWait)
            }

            if (response.success) {
                // Any status other than 2 marks the coupon active. The loader flag below follows
                // the same rule.
                val newStatus = status != 2
                updateCouponState(coupon, newStatus, loading = false)

                if (coupon.active) {
                    // postValue is used, so observers get the message on the main thread.
                    snackbarMessage.postValue(app.getString(R.string.new_my_discount_activate_coupon))
                } else {
                    snackbarMessage.postValue(app.getString(R.string.new_my_discount_deactivate_coupon))
                }

                setCouponLoader(status != 2)

                val firebaseAnalytics = FirebaseAnalytics.getInstance(app)
                val activeStatus = coupon.active

                val param = Bundle()
                param.apply {
                    // productScanned must be set before this callback runs, or reading the
                    // lateinit property throws.
                    putInt(FirebaseAnalytics.Param.ITEM_ID, productScanned.id)
                    putString(FirebaseAnalytics.Param.ITEM_NAME, productScanned.name)
                    putDouble(FirebaseAnalytics.Param.PRICE, productScanned.price)


                    // Only the first discount's details are logged. A null discounts list leaves
                    // these fields out.
                    productScanned.discounts?.get(0)?.let {
                        putString(FirebaseAnalytics.Param.ITEM_BRAND, it.brand)
                        putString("discount", it.discount)
                        putString(FirebaseAnalytics.Param.ITEM_CATEGORY, it.category)
                        putString(FirebaseAnalytics.Param.ITEM_CATEGORY2, it.category2)
                    }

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

    override fun onFailureActivateAndDeactivateCoupon(
        errors: List<ServiceError>,
        coupon: DiscountModel,
        oldPrice: DiscountModel?,
        isBNPL: Boolean
    ) {
        viewModelScope.launch {

            // Wait until at least two seconds have passed since lastActivationTime
            val elapsed = System.currentTimeMillis() - lastActivationTime

            // This uses the same two-second rule as the success path, so both outcomes appear
            // after the same minimum delay.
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
}
