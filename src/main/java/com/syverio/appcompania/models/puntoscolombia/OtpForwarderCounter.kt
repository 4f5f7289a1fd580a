/*
 * Holds a nullable counter text and a nullable visibility flag that defaults to true.
 */
package com.syverio.appcompania.models.puntoscolombia

data class OtpForwarderCounter(
    val text: String?,
    val visible: Boolean? = true
)
