/*
 * Holds one banner record whose properties Gson fills from the JSON keys named in each
 * SerializedName, and turns it into a LobbyRedirect. Most properties are nullable strings or flags
 * that stay null when their key is absent. toLobbyRedirect copies a subset of them and folds the
 * two display names into one. It leaves out title, value, brand, name, redirect, webViewURL, the
 * dates, isOpen and visible. Only value and isOpen are var, so they are the only properties that
 * can change after construction.
 */
package com.syverio.appcompania.models.home

import com.syverio.appcompania.models.lobby.LobbyRedirect
import com.syverio.appcompania.models.myshopping.alimentos.Redirect
import com.google.firebase.Timestamp
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, and
 * Gson keeps these defaults for keys missing from the JSON: subCategoria starts as an empty string
 * and highDemandRequired as false, while an explicit JSON null still replaces them. bannerImage is
 * read from its own key or the alternate "image", and if both appear the last one read wins. Keys
 * such as islicor and promotion_id differ from the property names, so renaming a property does not
 * change which key it reads. Java serialization needs every non-null property value, such as the
 * Timestamp and Redirect, to be serializable too.
 */
data class BannerItem(
    @SerializedName("title") val title: String? = null,
    @SerializedName(value = "bannerImage", alternate = ["image"]) val bannerImage: String? = null,
    @SerializedName("value") var value: String? = null,
    @SerializedName("route") val route: String? = null,
    @SerializedName("posCode") val posCode: String? = null,
    @SerializedName("categoria") val categoria: String? = null,
    @SerializedName("categoryNameToShow") val categoryNameToShow: String? = null,
    @SerializedName("departamento") val departamento: String? = null,
    @SerializedName("departamentNameToShow") val departamentNameToShow: String? = null,
    @SerializedName("subCategoria") val subCategoria: String? = "",
    @SerializedName("islicor")      val isLicor: Boolean? = null,
    @SerializedName("plu") val plu: String? = null,
    @SerializedName("idCollection") val idCollection: String? = null,
    @SerializedName("webViewURL") val webViewURL: String? = null,
    @SerializedName("outOfServiceDescription") val outOfServiceDescription: String? = null,
    @SerializedName("loginRequired")           val loginRequired: Boolean? = null,
    @SerializedName("startDate")               val startDate: Timestamp? = null,
    @SerializedName("endDate")                 val endDate: Timestamp? = null,
    @SerializedName("highDemandRequired")      val highDemandRequired: Boolean? = false,
    @SerializedName("isOpen")                  var isOpen: Boolean? = null,
    @SerializedName("brand")                   val brand: String? = null,
    @SerializedName("redirect")                val redirect: Redirect? = null,
    @SerializedName("name")             val name: String? = null,
    @SerializedName("creativeName")     val creativeName: String? = null,
    @SerializedName("promotion_id")     val promotionId: String? = null,
    @SerializedName("promotion_name")   val promotionName: String? = null,
    @SerializedName("promotionItemId")  val promotionItemId: String? = null,
    @SerializedName("linkCollection")      val linkCollection: String? = null,
    @SerializedName("mapCollection")       val mapCollection: String? = null,
    @SerializedName("visible")  val visible: Boolean? = null,
    @SerializedName("isTextil") val isTextil: Boolean? = null,
    @SerializedName("__editorItemTitle")       val editorItemTitle: String? = null
    ) : Serializable
{

    // A null isLicor becomes false here, but loginRequired, highDemandRequired and isTextil stay
    // nullable. A blank department name counts as unset, so the category name is used, and the
    // result is still null when both are missing.
    fun toLobbyRedirect() = LobbyRedirect(
        categoria           = this.categoria,
        departamento        = this.departamento,
        highDemandRequired  = this.highDemandRequired,
        idCollection        = this.idCollection,
        containsLicor       = this.isLicor ?: false,
        loginRequired       = this.loginRequired,
        // Falls back to the category name when no department name is set
        nameToShow = if (
            departamentNameToShow == null || departamentNameToShow.isBlank()
        ) categoryNameToShow else departamentNameToShow,
        plu                     = this.plu,
        subCategoria            = this.subCategoria,
        route                   = this.route,
        bannerImage             = this.bannerImage,
        outOfServiceDescription = this.outOfServiceDescription,
        posCode                 = this.posCode,
        creativeName            = this.creativeName,
        promotionId             = this.promotionId,
        promotionName           = this.promotionName,
        promotionItemId         = this.promotionItemId,
        linkCollection          = this.linkCollection,
        mapCollection           = this.mapCollection,
        isTextil                = this.isTextil,
        editorItemTitle         = this.editorItemTitle,
    )
}
