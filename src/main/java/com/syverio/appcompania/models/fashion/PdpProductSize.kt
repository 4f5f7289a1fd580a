/*
 * Holds a size name with a mutable enabled flag that is true by default.
 */
package com.syverio.appcompania.models.fashion

data class PdpProductSize(val sizeName: String, var enabled: Boolean = true)
