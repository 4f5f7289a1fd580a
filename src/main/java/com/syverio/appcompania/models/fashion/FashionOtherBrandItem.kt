package com.syverio.appcompania.models.fashion

import java.io.Serializable

import unnamed.zt7

/**
 * By default an item is hidden with order 0; as Serializable, every field type must stay
 * serializable.
 */
data class FashionOtherBrandItem(
    @zt7("otherBrandId")
    var otherBrandId: String? = null,
    @zt7("otherBrandName")
    var otherBrandName: String? = null,
    @zt7("otherBrandOrder")
    var otherBrandOrder: Long? = 0L,
    @zt7("otherBrandImage")
    var otherBrandImage: String? = null,
    @zt7("otherBrandHidden")
    var otherBrandHidden: Boolean? = true
) : Serializable
