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
) {
    /** A row as the product page builds it: its section title, first and last flags and value. */
    constructor(type: Int, title: String?, isFirstItem: Boolean, value: FashionPdpProductInformationValue?, lastItem: Boolean = false) :
        this(type, title ?: "", false, value, isFirstItem, lastItem)
}
