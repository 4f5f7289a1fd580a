/*
 * Groups four optional string lists describing packing, preparation, segment and use.
 */
package com.syverio.appcompania.models.myshopping

import kotlinx.serialization.Serializable

/**
 * Each list defaults to null, so kotlinx.serialization accepts input where any key is absent.
 */
@Serializable
data class AdditionalIndications(
    val packing: List<String>? = null,
    val preparation: List<String>? = null,
    val segment: List<String>? = null,
    val use: List<String>? = null
)
