/*
 * Only activationLimit defaults to null; titleLogoHeaderURL must be passed, though it may be null.
 */
package com.syverio.appcompania.models.newmydiscount

data class General(
    val activationLimit: Long? = null,
    val titleLogoHeaderURL: String?,
)
