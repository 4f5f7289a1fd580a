/*
 * Has the same defaults as DocumentLengthsConfig, but each bound is a nullable Long.
 */
package com.syverio.appcompania.models.puntoscolombia

data class FBDocumentLengthsConfig(
    var maxLengthCC: Long? = 10L,
    var minLengthCC: Long? = 6L,
    var maxLengthCE: Long? = 6L,
    var minLengthCE: Long? = 4L
)
