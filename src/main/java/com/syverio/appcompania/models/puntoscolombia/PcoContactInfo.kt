/*
 * Holds an optional email and mobile phone number, both null unless given.
 */
package com.syverio.appcompania.models.puntoscolombia

data class PcoContactInfo(
    val email: String? = null,
    val mobilePhoneNo: String? = null
)
