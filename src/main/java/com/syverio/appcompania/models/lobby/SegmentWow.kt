/*
 * Holds the colors, image URLs and texts for a lobby segment, with every field nullable and
 * defaulting to null.
 */
package com.syverio.appcompania.models.lobby

import kotlinx.serialization.Serializable

/**
 * Because each field has a default, keys missing from the input keep null instead of failing
 * decoding.
 */
@Serializable
data class SegmentWow(
    var isVisible: Boolean? = null,
    var textColor: String? = null,
    var backgroundColor: String? = null,
    var iconWowUrl: String? = null,
    var imageBenefitsUrl: String? = null,
    var imageCustomerNotWow: String? = null,
    var textCustomerWow: String? = null,
    var textCustomerNotWow: String? = null
)
