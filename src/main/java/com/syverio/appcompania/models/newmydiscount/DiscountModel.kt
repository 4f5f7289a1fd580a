/*
 * Models one discount coupon as a Gson-mapped, Java-serializable record and builds it from a
 * NewMyDiscountCoupon. The companion factory treats the coupon alone when innerDiscount is empty,
 * or as a group when it is not. For a group, the percent, end date and activated count are
 * summarized from the already built inner models instead of the coupon's own text and time. Cart
 * fields are copied from the coupon's inventory only under the conditions checked in the factory.
 */
package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.max
import unnamed.NewMyDiscountCoupon
import com.google.gson.annotations.SerializedName
import unnamed.normalize
import unnamed.toSafeDouble

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor;
 * fields missing from the JSON keep these defaults. The var fields can be changed after
 * construction.
 */
data class DiscountModel(
    @SerializedName("dhCuponId") val dhCouponId: String = "",
    @SerializedName("brand") val brand: String = "",
    @SerializedName("code") val code: Int? = null,
    @SerializedName("cuponDescription") val couponDescription: String = "",
    @SerializedName("cuponProfit") val couponProfit: String = "",
    @SerializedName("legal") val legal: String = "",
    @SerializedName("pluNumber") val pluNumber: String = "",
    @SerializedName("pluUrl") val pluUrl: String? = "",
    @SerializedName("active") var active: Boolean = false,
    @SerializedName("isComingSoon") var isComingSoon: Boolean = false,
    @SerializedName("typeView") var typeView: Int = 2,
    @SerializedName("couponType") var couponType: Int? = 0,
    @SerializedName("isOnlyOnline") var isOnlyOnline: Boolean = false,
    @SerializedName("isPercent") var isPercent: Boolean = false,
    @SerializedName("percent") var percent: Float = 0f,
    @SerializedName("allowShare") var allowShare: Boolean = false,
    @SerializedName("category") val category: String = "",
    @SerializedName("depto") val depto: String = "",
    @SerializedName("paymentMethod") val paymentMethod: String = "",
    @SerializedName("region") val region: String? = null,
    @SerializedName("startDate") val startDate: String = "",
    @SerializedName("endDate") val endDate: Date = Date(),
    @SerializedName("quantityActivated") var quantityActivated: Int = 0,
    @SerializedName("daysToExpire") var daysToExpire: Int? = null,
    @SerializedName("quantity") var quantity: Int = 0,
    @SerializedName("quantityAction") var quantityAction: Int = 0,
    @SerializedName("loaderBuy") var loaderBuy: Boolean = false,
    @SerializedName("isPartiallyGrouped") var isPartiallyGrouped: Boolean = false,
    @SerializedName("loaderActivate") var loaderActivate: Boolean = false,
    @SerializedName("innerDiscount") var innerDiscount: List<DiscountModel> = emptyList(),
    @SerializedName("inventoryAvailability") var inventoryAvailability: DiscountInventary? = DiscountInventary(),
    @SerializedName("calledCart") var calledCart: Boolean? = false,
    @SerializedName("allowAddCart") var allowAddCart: Boolean? = false,
    @SerializedName("sellerId") var sellerId: Int? = null,
    @SerializedName("categories") var categories: List<String> = emptyList(),
    @SerializedName("isRequiredCoverageAndAvailability") var isRequiredCoverageAndAvailability: Boolean? = false,
    @SerializedName("seeMoreStyle") var seeMoreStyle: SeeMoreCell? = null,
    @SerializedName("recommendStyle") var recommendStyle: RecommendHeaderCell? = null,
    @SerializedName("bundledStyle") var bundledStyle: BundledCoupons? = null,
    @SerializedName("viewType") var viewType: String = "regular"
) : Serializable {
    /** A group's coupons (its inner coupons), as the grouped sheet reads them. */
    val groupedItems: List<DiscountModel>? get() = innerDiscount

    companion object {
        /**
         * Pass built inner models to get a group; typeView then becomes 3 instead of 2.
         * hasCartInInventory only gates the cart fields at the top level, not
         * inventoryAvailability.
         */
        fun fromNewMyDiscountCoupon(coupon: NewMyDiscountCoupon, hasCartInInventory: Boolean, innerDiscount: List<DiscountModel> = emptyList()): DiscountModel {
            // Percent is read as the last number, with an optional decimal part, in the text before
            // the first "%"; for example "Hasta 25% dto" gives "Hasta 25", then "25", then 25f.
            // Text with no number gives 0f. This parsing applies only to
            // single coupons; a group uses its inner coupons instead.
            val parsedPercentageFromText = if (innerDiscount.isEmpty() && coupon.couponProfit.contains("%", true)) {
                // split always returns at least one element, so index 0 is safe even when "%" is
                // the first character.
                Regex("""\d+(?:[.,]\d+)?""").findAll(coupon.couponProfit.split("%")[0])
                    .lastOrNull()
                    ?.value
                    ?.toSafeDouble()
                    ?.toFloat()
                    ?: 0f
            } else if (innerDiscount.isEmpty()) {
                // A single coupon whose profit text has no "%" gets percent 0f.
                0f
            } else {
                // A group takes the highest percent among inner coupons flagged isPercent, so
                // inner percents 10 and 30 plus a non-percent 50 give 30. takeIf avoids calling
                // reduce on an empty list, which would throw, so having no percent coupons gives
                // 0f.
                innerDiscount.filter { it.isPercent }
                    .takeIf { it.isNotEmpty() }
                    ?.map { it.percent }
                    ?.reduce { acc, percent -> max(acc, percent) }
                    ?: 0f
            }

            val endDateValue = if (innerDiscount.isEmpty()) {
                val isoTimeString = coupon.isoTime
                try {
                    // The pattern has no zone, so the time is read in the device's default time
                    // zone. parse(String) need not consume the whole input, so text after the
                    // seconds is ignored. A new formatter is made on each call, so none is shared
                    // between threads.
                    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    inputFormat.parse(isoTimeString)
                } catch (e: Exception) {
                    // Any parse failure falls back to the current time rather than failing the
                    // whole conversion.
                    Calendar.getInstance().time
                }
            } else {
                // first() is safe because this branch runs only for a non-empty list. The fold
                // keeps the latest end date, so inner dates on days 5, 9 and 7 give day 9.
                innerDiscount.first()
                    .endDate
                    .let { initialEndDate ->
                        innerDiscount.fold(initialEndDate) { acc, discount ->
                            if (acc < discount.endDate) discount.endDate else acc
                        }
                    }
            }

            // A single coupon always reports 0 activated; a group counts the inner coupons that
            // are active.
            val activeValue = if (innerDiscount.isEmpty()) 0 else innerDiscount.count { it.active }

            // These stay null or empty unless the cart conditions below hold.
            var cartAllowAddCart: Boolean? = null
            var cartSellerId: Int? = null
            var cartCategories: List<String> = emptyList()
            var cartIsRequiredCoverageAndAvailability: Boolean? = null
            val cartInventoryAvailability = DiscountInventary()

            val inventory = coupon.inventory
            // The cart fields are filled only for a coupon with status 1 that also has a cart in
            // inventory. Null inventory categories leave the list empty.
            if (coupon.status == 1 && hasCartInInventory && inventory != null) {
                cartAllowAddCart = inventory.allowAddCart
                cartIsRequiredCoverageAndAvailability = inventory.isRequiredCoverageAndAvailability
                cartSellerId = inventory.sellerId
                cartCategories = inventory.categories ?: cartCategories
            }
            // This copy happens whenever inventory exists, whatever the status, so
            // inventoryAvailability can be filled while allowAddCart stays null.
            if (inventory != null) {
                // also changes the object in place; its return value is not needed.
                cartInventoryAvailability.also {
                    it.sellerId = inventory.sellerId
                    it.allowAddCart = inventory.allowAddCart
                    it.isRequiredCoverageAndAvailability = inventory.isRequiredCoverageAndAvailability
                    it.plu = inventory.plu
                }
            }

            val inputCoupon = coupon
            val normalizedCategory = inputCoupon.category.trim().normalize()
            val normalizedDepto = inputCoupon.depto.trim().normalize()

            // Fields not passed keep their defaults, such as viewType "regular" and null style
            // cells. isPercent always comes from the coupon's own text, so a group can have a
            // percent above 0 while isPercent is false.
            return DiscountModel(
                dhCouponId = inputCoupon.dhCouponId,
                brand = inputCoupon.brand,
                code = inputCoupon.code,
                couponDescription = inputCoupon.description,
                couponProfit = inputCoupon.couponProfit,
                legal = inputCoupon.legal,
                pluNumber = inputCoupon.pluNumber,
                pluUrl = inputCoupon.pluUrl,
                active = inputCoupon.status == 1,
                isComingSoon = inputCoupon.status == 2,
                typeView = if (innerDiscount.isNotEmpty()) 3 else 2,
                couponType = inputCoupon.couponType,
                isPercent = inputCoupon.couponProfit.contains("%", true),
                percent = parsedPercentageFromText,
                category = normalizedCategory,
                depto = normalizedDepto,
                paymentMethod = inputCoupon.paymentMethod ?: "",
                startDate = inputCoupon.startDate,
                endDate = endDateValue,
                quantityActivated = activeValue,
                daysToExpire = inputCoupon.daysToExpire,
                innerDiscount = innerDiscount,
                inventoryAvailability = cartInventoryAvailability,
                allowAddCart = cartAllowAddCart,
                sellerId = cartSellerId,
                categories = cartCategories,
                isRequiredCoverageAndAvailability = cartIsRequiredCoverageAndAvailability,
            )
        }

    }
}
