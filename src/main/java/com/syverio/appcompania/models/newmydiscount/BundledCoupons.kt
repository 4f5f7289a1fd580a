package com.syverio.appcompania.models.newmydiscount

/**
 * infoTextIsHidden is nullable, so null is a distinct state from false.
 */
data class BundledCoupons(
    val infoTextIsHidden: Boolean?,
    val infoText: String?,
    val logoURL: String?
)
