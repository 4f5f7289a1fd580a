/*
 * Holds one banner entry of the shopping alimentos home data as Gson parses it, and turns it into
 * the general BannerItem model. Gson fills each property from the JSON key named in its
 * SerializedName annotation, so wire names such as islicor or promotion_id can differ from the
 * Kotlin property names. The conversion runs one way only: toBannerItem builds a new BannerItem
 * from this object's values.
 */
package com.syverio.appcompania.models.home

import com.syverio.appcompania.models.myshopping.alimentos.Redirect
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; Gson
 * can then start from these defaults, and a banner whose JSON lacks position keeps
 * Integer.MAX_VALUE. bannerImage is read from either the bannerImage or the image key. Only isOpen
 * is a var, so it alone can change after parsing. toBannerItem passes null for startDate and
 * endDate whatever dateStart and dateEnd held, and passes neither recipeId nor position. A
 * non-null redirect must itself be Serializable for Java serialization of this object to succeed.
 */
data class BannerItemMyShoppingAlimentos (
    @SerializedName("title")
    val title: String? = null,
    @SerializedName(value = "bannerImage", alternate = ["image"])
    val bannerImage: String? = null,
    @SerializedName("route")
    val route: String? = null,
    @SerializedName("posCode")
    val posCode: String? = null,
    @SerializedName("categoria")
    val categoria: String? = null,
    @SerializedName("categoryNameToShow")
    val categoryNameToShow: String? = null,
    @SerializedName("departamento")
    val departamento: String? = null,
    @SerializedName("departamentNameToShow")
    val departamentNameToShow: String? = null,
    @SerializedName("subCategoria")
    val subCategoria: String? = null,
    @SerializedName("islicor")
    val isLicor: Boolean? = null,
    @SerializedName("plu")
    val plu: String? = null,
    @SerializedName("idCollection")
    val idCollection: String? = null,
    @SerializedName("recipeId")
    val recipeId: String? = null,
    @SerializedName("webViewURL")
    val webViewURL: String? = null,
    @SerializedName("loginRequired")
    val loginRequired: Boolean? = null,
    @SerializedName("outOfServiceDescription")
    val outOfServiceDescription: String? = null,
    @SerializedName("highDemandRequired")
    val highDemandRequired: Boolean? = false,
    @SerializedName("dateStart")
    val startDate: String? = null,
    @SerializedName("dateEnd")
    val endDate: String? = null,
    @SerializedName("isOpen")
    var isOpen: Boolean? = null,
    @SerializedName("brand")
    val brand: String? = null,
    @SerializedName("redirect")
    val redirect: Redirect? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("promotion_id")
    val promotionId: String? = null,
    @SerializedName("promotion_name")
    val promotionName: String? = null,
    @SerializedName("promotionItemId")
    val promotionItemId: String? = null,
    @SerializedName("visible")
    val visible: Boolean? = null,
    @SerializedName("position")
    val position: Int? = Integer.MAX_VALUE,
    @SerializedName("__editorItemTitle")
    val editorItemTitle: String? = null,
) : Serializable {
    // Parameters not passed here keep BannerItem's own defaults
    fun toBannerItem() = BannerItem(
        title = title,
        bannerImage = bannerImage,
        route = route,
        posCode = posCode,
        categoria = categoria,
        categoryNameToShow = categoryNameToShow,
        departamento = departamento,
        departamentNameToShow = departamentNameToShow,
        subCategoria = subCategoria,
        isLicor = isLicor,
        plu = plu,
        idCollection = idCollection,
        webViewURL = webViewURL,
        outOfServiceDescription = outOfServiceDescription,
        loginRequired = loginRequired,
        startDate = null,
        endDate = null,
        highDemandRequired = highDemandRequired,
        isOpen = isOpen,
        brand = brand,
        redirect = redirect,
        name = name,
        promotionId = promotionId,
        promotionName = promotionName,
        promotionItemId = promotionItemId,
        visible = visible,
        editorItemTitle = editorItemTitle
    )
}
