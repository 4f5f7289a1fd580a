/*
 * Holds limit rule fields as nullable strings, defaultMessage excepted, so dates and quantity stay
 * unparsed text here.
 */
package com.syverio.appcompania.models.controlunit

data class FirebaseUnitLimitRule(
    val category: String? = null,
    val dateStart: String? = null,
    val dateEnd: String? = null,
    val defaultMessage: String,
    val message: String? = null,
    val postalCode: String? = null,
    val quantity: String? = null,
    val dependencyCode: String? = null
)
