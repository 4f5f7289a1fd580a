/*
 * Bundles pickup points with a radius defaulting to 500 and an optional presale date.
 */
package com.syverio.appcompania.models.preventa

data class AlmacenPreventa(
    var almacenes: List<PickUpPoints>,
    var radio: Int = 500,
    var presaleDate: String? = null
)
