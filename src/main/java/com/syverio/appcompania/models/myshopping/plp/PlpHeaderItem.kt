/*
 * Plain header data; visibilityHeaderResult is the only field with a default, false.
 */
package com.syverio.appcompania.models.myshopping.plp

data class PlpHeaderItem (
    var message: String,
    var title: String,
    var quantity : Int,
    var toxicBeberageMessage : Boolean,
    var orderBy : String,
    var visibilityHeaderResult: Boolean  = false
)
