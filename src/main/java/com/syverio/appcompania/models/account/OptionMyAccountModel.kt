package com.syverio.appcompania.models.account

import java.io.Serializable
import unnamed.zt7

/**
 * Fields are var, so equals and hashCode change after mutation.
 */
data class OptionMyAccountModel(
    @zt7("image")
    var image: String,
    @zt7("title")
    var title: String,
    @zt7("route")
    var route: String,
    @zt7("url_web")
    var urlWeb: String
) : Serializable
