/*
 * Carries one limit rule in typed form: optional dates, postal code and dependency, integer
 * quantity.
 */
package com.syverio.appcompania.models.controlunit

import java.util.Date

data class BusinessControlLimitRule (
    val category: String,
    val dateStart: Date?,
    val dateEnd: Date?,
    val defaultMessage: String,
    val message: String,
    val postalCode: String?,
    val quantity: Int,
    val dependencyCode: String?
)
