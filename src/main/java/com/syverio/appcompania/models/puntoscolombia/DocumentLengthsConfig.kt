/*
 * Holds mutable length bounds, defaulting to 6 to 10 for CC and 4 to 6 for CE.
 */
package com.syverio.appcompania.models.puntoscolombia

data class DocumentLengthsConfig(
    var maxLengthCC: Long = 10L,
    var minLengthCC: Long = 6L,
    var maxLengthCE: Long = 6L,
    var minLengthCE: Long = 4L
)
