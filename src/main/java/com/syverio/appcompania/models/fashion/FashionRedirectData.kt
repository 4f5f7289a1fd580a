/*
 * Holds a redirect's type, value and display name; Java-serializable.
 */
package com.syverio.appcompania.models.fashion

import java.io.Serializable

data class FashionRedirectData(
    var type: String? = null ,
    var value: String? = null,
    var nameToShow: String? = null
) : Serializable
