/*
 * Kotlinx-serializable holder for an optional region id, which defaults to null.
 */
package com.syverio.appcompania.models.securityrepository

import kotlinx.serialization.Serializable

@Serializable
data class SegmentToken(
    val regionId: String? = null
)
