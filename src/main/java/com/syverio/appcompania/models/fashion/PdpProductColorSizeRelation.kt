/*
 * Links an optional color and size to an optional ProductVariant, so any of the three may be null.
 */
package com.syverio.appcompania.models.fashion

import unnamed.ProductVariant

data class PdpProductColorSizeRelation(
    val color: String?,
    val size: String?,
    val item : ProductVariant?
)
