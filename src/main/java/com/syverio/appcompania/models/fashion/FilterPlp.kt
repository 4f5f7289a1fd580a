/*
 * Mutable filter holding a name and type, one optional value and an optional selected range; it
 * starts unselected, visible and expanded.
 */
package com.syverio.appcompania.models.fashion

data class FilterPlp(
    var name: String,
    var values: FilterValuePlp?,
    var type: String,
    var selected: Boolean = false,
    var visible: Boolean = true,
    var position: Int? = null,
    var collapse: Boolean = false,
    var itemsCheck: Int = 0,
    var rangeValueSelected: FilterRangePlp? = null
)
