/*
 * Holds one banner's image, description and title, each nullable and null by default.
 */
package com.syverio.appcompania.firebase.models

data class FBNativeTuyaBanners(
    var image: String? = null,
    var description: String? = null,
    var title:String? = null
)
