/*
 * Integer from/to pair that FilterPlp and FilterValuePlp use as ranges.
 */
package com.syverio.appcompania.models.fashion

data class FilterRangePlp(
    var from: Int,
    var to: Int
)
