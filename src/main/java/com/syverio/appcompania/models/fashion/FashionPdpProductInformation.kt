package com.syverio.appcompania.models.fashion

/**
 * Equality, hashCode and copy cover the mutable flags too, so toggling selected changes equals.
 */
data class FashionPdpProductInformation(
    val type: Int,
    val name: String,
    var selected: Boolean = false,
    var value: FashionPdpProductInformationValue? = null,
    var isFirstItem: Boolean = false,
    var isLastItem: Boolean = false,
    var visible: Boolean = false
)
