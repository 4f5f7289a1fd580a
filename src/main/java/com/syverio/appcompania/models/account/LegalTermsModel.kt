package com.syverio.appcompania.models.account

import java.io.Serializable
import unnamed.zt7

/**
 * Title and link pair; non-null, compared by value, Java-serializable.
 */
data class LegalTermsModel(
    @zt7("title")
    val title: String,
    @zt7("url")
    val url: String
) : Serializable
