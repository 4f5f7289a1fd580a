/*
 * Turns a product-detail response into state on MyShoppingPDPViewModel. It builds the selected
 * PlpItem from the first item and that item's first seller. It records the product id, whether the
 * data came from cache and a copy of the detail, then hands the trace to
 * NavigationHelper.stopTrace. The response message goes either to the info LiveData or to the
 * warning channel. Last, it publishes the product types and sets the loading flag from unit
 * availability and unitRequired.
 */
package com.syverio.appcompania.viewmodels.myshopping

import com.syverio.appcompania.models.myshopping.plp.PartnerOffer
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.google.firebase.perf.metrics.Trace
import kotlin.Unit
import kotlin.jvm.functions.Function2
import unnamed.CollectionUtils
import unnamed.NavigationHelper
import unnamed.ProductDetail

class PdpResponseHandler(
        private val model: MyShoppingPDPViewModel,
        private val trace: Trace
    ) : Function2<ProductDetail, Boolean, Unit> {

        override fun invoke(response: ProductDetail, isFromCache: Boolean) {

            // This is null when there is no item group or the first group has no items, and then
            // the selected item keeps its earlier value. Every seller field comes from the first
            // seller. Fields built with toString become the text "null" when that seller or value
            // is missing.
            val selectedItem = response.itemGroups?.firstOrNull()?.items?.firstOrNull()?.let { productDetail ->

                PlpItem(
                    productId = response.available,
                    outOfStock = false,
                    stock = 0,
                    bestPrice = productDetail.sellers?.firstOrNull()?.price,
                    image = productDetail.images?.firstOrNull() ?: "",
                    priceMax = false,
                    colCall = productDetail.itemId,
                    dapeventMl = productDetail.sellers?.firstOrNull()?.listPrice.toString(),
                    dapeventPrice = 0.0,
                    partnerOffers = productDetail.sellers
                        ?.firstOrNull()
                        ?.partnerOffers
                        ?.firstOrNull()
                        ?.let {
                            PartnerOffer(
                                image = it.image,
                                getOfferPriceTotal = it.offerPriceTotal,
                                getOfferPriceMl = it.offerPriceMl.toString()
                            )
                        },
                    imagemp7 = productDetail.sellers
                        ?.firstOrNull()
                        ?.spotPrice.toString(),
                    codExternal = response.externalCode,
                    currentPriceMin = productDetail.sellers
                        ?.firstOrNull()
                        ?.sellerId,
                    currentPriceMax = productDetail.sellers
                        ?.firstOrNull()
                        ?.sellerName,
                    priceMaxLevel = 0,
                    productType = response.productTypes,
                    color = productDetail.sellers
                        ?.firstOrNull()
                        ?.availability,
                    skuId = productDetail.sellers
                        ?.firstOrNull()
                        ?.availableQuantity,
                    gamesplPanicCardFlag = false,
                    skus = CollectionUtils.mapMedia(response.mediaItems ?: emptyList()),
                    images = response.message,
                    flag = response.messageVisible,
                    flagImage = response.featured,
                    flagHexColor = productDetail.sellers
                        ?.firstOrNull()
                        ?.tags,
                    productCardTag = response.promoted,
                    brandImageURL = response.brandName,
                    brandName = null,
                    categoryId = response.categoryId,
                    tenderUnitName = response.rating,
                    videoContent = response.videoContent,
                    productUniqueID = response.unitInfo
                )
            }
            if (selectedItem != null) {
                model.selectedItemLiveData.postValue(selectedItem)
                model.selectedItem = selectedItem
            }

            val isUnitAvailable = response.unitInfo != null
            model.unitAvailable.postValue(isUnitAvailable)

            // Keeps the current productId when the response has no first item.
            model.productId = response.itemGroups
                ?.firstOrNull()
                ?.items
                ?.firstOrNull()
                ?.itemId ?: model.productId
            NavigationHelper.stopTrace(trace)
            model.isFromCache = isFromCache

            // The productTypes event below reads from this copy rather than from response.
            model.productDetail = CollectionUtils.copyDetail(response)

            /**
             * method to manage message
             * */
            val message = response.message
            val isVisible = response.messageVisible

            // A visible message shows the info panel and hides loading. Otherwise the message is
            // sent as a warning only if something other than the two fixed phrases and whitespace
            // remains.
            if (isVisible == true) {
                model.showInfo.postValue(true)
                model.showLoading.postValue(false)
                model.messageText.postValue(message)
            } else {
                if (message?.replace("Ll\u00e9valo con", "")
                        ?.replace("Ll\u00c3\u00a9valo con", "")
                        ?.trim()?.isNotEmpty() == true
                ) {
                    model.warningText.trySend(message)
                }
            }

            model.productTypesEvent.trySend(model.productDetail.productTypes)

            val offerPriceMl = isUnitAvailable

            // Unit availability decides the flag only when unitRequired is explicitly false, and
            // true or null gives true. For example, unitRequired false with unitInfo null yields
            // false.
            val isOfertMl = if (response.unitRequired == false) offerPriceMl else true
            model.loadingLiveData.value = isOfertMl
            model.showProgress.postValue(true)
        }
    }
