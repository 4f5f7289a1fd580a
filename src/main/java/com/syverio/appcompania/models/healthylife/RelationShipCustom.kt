/*
 * Holds one relationship option with its text, id, image URLs for both states, and selection flag.
 */
package com.syverio.appcompania.models.healthylife

/**
 * All fields default to empty or false; only selected can change after construction.
 */
data class RelationShipCustom(
    val description : String = "",
    val id : String = "",
    val name : String = "",
    val urlImageActive : String = "",
    val urlImageDisabled : String = "",
    var selected : Boolean = false
)
