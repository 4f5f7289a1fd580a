/*
 * Info text, a flag for hiding it, and a logo URL; all nullable.
 */
package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable

data class BundledCoupons(
    val infoTextIsHidden: Boolean?,
    val infoText: String?,
    val logoURL: String?
) : Serializable
