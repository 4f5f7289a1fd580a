/*
 * Turns a lobby redirect, decoded with kotlinx.serialization, into the fields of a banner entry.
 * If the redirect comes from a notification or the floating button, department, category,
 * subcategory and plu are read from their own fields. Otherwise they are cut from the
 * slash-separated value. getValue trims that value in place, so later reads see the trimmed form.
 */
package com.syverio.appcompania.models.lobby

import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.models.myshopping.alimentos.Redirect
import com.google.firebase.Timestamp
import kotlinx.serialization.Contextual
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames also accepts the listed key when decoding; the Contextual Timestamp fields need a
 * serializer registered on the Json instance.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class LobbyRedirect(
    @JsonNames("category")
    var categoria: String? = null,
    @JsonNames("department")
    var departamento: String? = null,
    val containsFood: Boolean = false,
    val highDemandRequired: Boolean? = null,
    var idCollection: String? = null,
    @JsonNames("isLicor")
    val containsLicor: Boolean = false,
    val loginRequired: Boolean? = null,
    var nameToShow: String? = null,
    @SerialName("plu")
    private var plu: String? = null,
    @JsonNames("subcategory")
    val subCategoria: String? = null,
    var route: String? = null,
    val type: String = "",
    private var value: String? = null,
    var bannerImage: String? = null,
    val outOfServiceDescription: String? = null,
    val posCode: String? = null,
    var fromBanner: Boolean = false,
    var fromNotification: Boolean = false,
    val fromFloatingButton: Boolean = false,
    @Contextual
    val startDate: Timestamp? = null,
    @Contextual
    val endDate: Timestamp? = null,
    val creativeName: String? = null,
    val promotionId: String? = null,
    val promotionName: String? = null,
    val promotionItemId: String? = null,
    val linkCollection: String? = null,
    val mapCollection: String? = null,
    val isTextil: Boolean? = false,
    var editorItemTitle: String? = null
) {
    companion object {
        const val OPEN_MORE_SERVICES = "OPEN_MORE_SERVICES"
        const val BRAND = "brand"
        const val COLLECTION = "collection"
        const val FUNCTIONALITY = "functionality"
    }

    /**
     * Called with value as department: type brand with value "x" gives "brand", an empty value
     * gives "", and functionality returns the value itself.
     */
    private fun getTypeForDepartment(type: String, department: String?): String? {
        return when {
            type == FUNCTIONALITY -> department
            department.isNullOrEmpty() -> ""
            else -> type
        }
    }

    /**
     * Only brand and collection keep their value as the collection id; any other type yields "".
     */
    private fun validateValueDependingOnTheType(type: String, value: String?): String? {
        if (type != COLLECTION && type != BRAND) {
            return ""
        }
        return value
    }

    /**
     * banner.getValue() runs first and trims banner's stored value, so the getters called on this
     * read the trimmed string when banner is this.
     */
    fun castToBannerItem(banner: LobbyRedirect): BannerItem {
        return BannerItem(
            redirect = Redirect(
                type = banner.type,
                value = banner.getValue() ?: "",
                nameToShow = banner.nameToShow ?: "",
                isTextil = banner.isTextil ?: false
            ),
            bannerImage = banner.bannerImage,
            route = getTypeForDepartment(banner.type, banner.value),
            departamento = this.getDepartment(),
            categoria = this.getCategory(),
            subCategoria = this.getSubCategory(),
            idCollection = this.validateValueDependingOnTheType(
                banner.type,
                banner.value
            ),
            title = banner.nameToShow,
            isLicor = banner.containsLicor,
            plu = this.getPlu(),
            departamentNameToShow = banner.nameToShow,
            loginRequired = banner.loginRequired,
            value = banner.value,
            isTextil = banner.isTextil,
            editorItemTitle = banner.editorItemTitle
        )
    }

    fun getCategory(): String {
        return if (fromNotification || fromFloatingButton) {
            categoria ?: ""
        } else {
            // For "a/b/c" this gives "b"; a value with no slash is returned whole.
            value?.let { it.split('/') }?.getOrNull(1) ?: (value ?: "")
        }
    }

    fun getDepartment(): String {
        // Si viene de una notificación, retornar el departamento
        return if (fromNotification || fromFloatingButton) {
            departamento ?: ""
        } else {
            // "a/b/c" gives "a"; a value without a slash splits into one part and is returned
            // whole.
            value?.let { it.split('/') }?.takeIf { it.size >= 2 }?.get(0) ?: (value ?: "")
        }
    }

    fun getPlu(): String? {
        // Outside those two sources the plu is the trimmed value, and this call also trims the
        // stored value.
        return if (fromNotification || fromFloatingButton) plu else getValue()
    }

    fun getSubCategory(): String {
        return if (fromNotification || fromFloatingButton) {
            subCategoria
        } else {
            // Takes the third segment, so "a/b" falls through to "" below.
            value?.let { it.split('/') }?.getOrNull(2)
        } ?: ""
    }

    // Quita la barra inicial y la barra final del valor
    fun getValue(): String? {
        // Each call removes at most one slash from each end and writes the result back, so "/a/b/"
        // becomes "a/b" but "//a" needs two calls.
        value?.let { currentValue ->
            if (currentValue.isNotEmpty() && currentValue.first() == '/') {
                value = currentValue.substring(1)
            }
        }
        value?.let { currentValue ->
            if (currentValue.isNotEmpty() && currentValue.last() == '/') {
                value = currentValue.substring(0, currentValue.length - 1)
            }
        }
        return value
    }

    fun setBannerData(bannerImage: String?) {
        this.bannerImage = bannerImage
        this.fromBanner = true
        // route is the type only when there is a value to route to.
        route = if (value.isNullOrEmpty()) "" else this.type
        idCollection = validateValueDependingOnTheType(type = this.type, value = value)
    }

    /**
     * Returns value as it is now, including any trimming getValue already did.
     */
    fun getOriginalValue() = this.value ?: ""

    /**
     * Sets only type and value, so the from flags stay false and the getters parse value.
     */
    data class Builder(
        var type: String = "",
        var value: String = ""
    ) {
        fun type(type: String) = apply { this.type = type }

        fun value(value: String) = apply { this.value = value }

        fun build(): LobbyRedirect =
            LobbyRedirect(
                type = this.type,
                value = this.value
            )
    }
}
