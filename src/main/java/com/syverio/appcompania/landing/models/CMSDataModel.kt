/*
 * Describes one CMS landing component as a flat record read from JSON, holding fields for ribbons,
 * product carousels (a PLU list with maxProductsToShow), countdown timers, sliders and card grids
 * side by side. Gson maps each property to the key in its @SerializedName, while
 * kotlinx.serialization ignores that annotation and uses the Kotlin property names. Every field is
 * nullable with a default, so a missing key keeps the default, such as "#ffffff" for textColor or
 * 2 for columnsGrid, but an explicit JSON null still yields null. The var fields can be reassigned
 * after parsing.
 */
package com.syverio.appcompania.landing.models

import androidx.annotation.Keep
import com.syverio.appcompania.landing.models.banners.CMSSlider
import com.syverio.appcompania.landing.models.grids.CMSCardGrid
import com.syverio.appcompania.models.cdp.Banner
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class CMSDataModel(

    @SerializedName("emarsysId")
    val  emarsysId:String? = "",


    @SerializedName("redirect")
    val redirect : CMSRedirect? = null,

    @SerializedName("ribbonColor")
    val ribbonColor : String? = "#000000",

    @SerializedName("text")
    val text : String? = "",

    @SerializedName("textColor")
    val textColor : String? = "#ffffff",

    @SerializedName("textButton")
    val textButton : String? = "",

    @SerializedName("textColorButton")
    val textColorButton : String? = "#000000",

    @SerializedName("colorButton")
    val colorButton: String? = "#ffffff",

    @SerializedName("color")
    val color: String? = "",

    @SerializedName("imageSrc")
    val image : String? = "",

    @SerializedName("logic")
    val logic : String? = "",

    @SerializedName("complement")
    val complement : String? = "",

    @SerializedName("titleOfCarousel")
    val titleCarousel : String? = "",

    @SerializedName("numberMaxOfPluShow")
    val maxProductsToShow : Int? = null,

    @SerializedName("listOfPlus")
    var listPLU : List<String>? = emptyList(),

    @SerializedName("Banners")
    val banner : List<Banner>? = emptyList(),

    @SerializedName("titleOfChronometer")
    val titleOfChronometer : String? = "",

    @SerializedName("dateTimeStart")
    val dateTimeStart : String? = "",

    @SerializedName("dateTimeEnd")
    val dateTimeEnd : String? = "",

    @SerializedName("backGroundColor")
    val backGroundColor: String? = "#ffffff",

    @SerializedName("showDays")
    val showDays : Boolean? = false,

    @SerializedName("showHours")
    val showHours : Boolean? = false,

    @SerializedName("showMinutes")
    val showMinutes : Boolean? = false,

    @SerializedName("showSeconds")
    val showSeconds : Boolean? = false,

    @SerializedName("Sliders")
    var listSlides : List<CMSSlider>? = emptyList(),

    @SerializedName("type")
    var typeBanner : String? = "",

    @SerializedName("titleOfSlider")
    val titleBanner : String? = "",

    @SerializedName("Cards")
    var listCards : List<CMSCardGrid>? = emptyList(),

    @SerializedName("styles")
    val typeGrid : String? = "",

    @SerializedName("titleOfGrill")
    val titleGrid : String? = "",

    @SerializedName("columns")
    var columnsGrid : Int? = 2

)
