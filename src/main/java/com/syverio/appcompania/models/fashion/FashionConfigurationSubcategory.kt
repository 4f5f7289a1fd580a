/*
 * Plain holder of three nullable strings, each defaulting to null.
 */
package com.syverio.appcompania.models.fashion

data class FashionConfigurationSubcategory(
    var nameCategory: String? = null,
    var nameShow: String? = null,
    var image: String? = null
)
