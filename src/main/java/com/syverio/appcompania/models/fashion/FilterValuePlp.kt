/*
 * Single filter option: every field has a default, so an empty instance is valid, and selected
 * starts false.
 */
package com.syverio.appcompania.models.fashion

data class FilterValuePlp(
    var id: String? = null,
    var name: String? = null,
    var key: String? = null,
    var selected: Boolean = false,
    var range: FilterRangePlp? = null,
    var value: String? = null,
    var colorCode: String? = null
)
