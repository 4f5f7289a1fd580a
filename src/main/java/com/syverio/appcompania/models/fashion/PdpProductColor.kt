/*
 * Holds one color option with an optional image; enabled is mutable and defaults to true.
 */
package com.syverio.appcompania.models.fashion

data class PdpProductColor(val color: String, val image: String?, var enabled: Boolean = true)
