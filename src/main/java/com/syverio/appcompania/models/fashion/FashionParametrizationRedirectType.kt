/*
 * Holds the level name, lowercase link path and comma-separated level map built by
 * getCategoryRedirectType.
 */
package com.syverio.appcompania.models.fashion

data class FashionParametrizationRedirectType(
    val type: String,
    val value: String,
    val map: String
)
