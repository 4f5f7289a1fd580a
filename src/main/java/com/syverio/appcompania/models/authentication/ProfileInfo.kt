package com.syverio.appcompania.models.authentication

/**
 * The account form's values under the names the form's view model keeps them by: countryCode is
 * the document type, phone the document number, documentNumber the email, address the phone, and
 * city, department and neighborhood the birth day, month and year. Unset fields are empty strings.
 */
data class ProfileInfo(
    val firstName: String,
    val lastName: String,
    val documentNumber: String,
    val phone: String,
    val countryCode: String,
    val address: String,
    val city: String,
    val department: String,
    val neighborhood: String
)
