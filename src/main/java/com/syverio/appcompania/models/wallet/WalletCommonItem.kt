/*
 * Holds one wallet entry's display data (icon, title, link target, visibility, order) as a
 * serializable value. Its type field stores the integer code from the nested enum rather than the
 * enum itself, and defaults to 1001.
 */
package com.syverio.appcompania.models.wallet

import android.graphics.drawable.Drawable

import java.io.Serializable

/**
 * @param isSpecialFeature : flag telling whether a feature is considered a special one.
 **/
data class WalletCommonItem(
    val icon: String? = "",
    val title: String? = "",
    val uri: String? = "",
    val route: String? = "",
    val isSpecialFeature: Boolean? = false,
    val visible: Boolean? = false,
    val order: Int? = 0,
    val type: Int? = WalletCommonItemType.HELP.getCode(),
    val drawable: Drawable? = null,
) : Serializable {
    override fun toString(): String {
        return "WalletCommonItem(" +
                "icon=$icon, title=$title, uri=$uri, " +
                "route=$route, isSpecialFeature=$isSpecialFeature, " +
                "visible=$visible, order=$order, type=$type, " +
                "drawable=$drawable)"
    }

    /**
     * Each constant carries a fixed integer code, and getCode returns it so items can store plain
     * Ints; for example, WEBVIEW gives 1003.
     */
    enum class WalletCommonItemType(private val code: Int) {
        HELP(1001), PHONE(1002), WEBVIEW(1003), FRAG(1004);
        fun getCode() = code
    }
}
