/*
 * Pairs a required name with filter values that default to empty but may be null.
 */
package com.syverio.appcompania.models.fashion

data class FashionFilterPlp(
    var name: String,
    var values: List<FilterValuePlp>? = emptyList()
)
