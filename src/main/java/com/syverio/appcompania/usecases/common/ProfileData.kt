/*
 * Holds a user's profile as a serializable value, where every field is nullable: text fields
 * default to empty strings, the number and flag to null.
 */
package com.syverio.appcompania.usecases.common

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ProfileData(
    val lastName: String? = "",
    val documentType: String? = "",
    val documentTypeNumber: Int? = null,
    val documentNumber: String? = "",
    val firstName: String? = "",
    val birthDate: String? = "",
    val cellPhone: String? = "",
    val email: String? = "",
    val isUserDataComplete: Boolean? = null
)
