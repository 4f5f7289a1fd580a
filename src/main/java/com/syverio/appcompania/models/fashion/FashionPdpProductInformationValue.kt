/*
 * Holds one product-information entry's type, optional icon, title and content.
 */
package com.syverio.appcompania.models.fashion

class FashionPdpProductInformationValue(
    val type: String?,
    var icon: Int? = null,
    var tittle: String? = null,
    var content: String? = null
)
