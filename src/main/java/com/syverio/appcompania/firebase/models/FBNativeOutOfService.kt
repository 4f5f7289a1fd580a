/*
 * Holds an out-of-service flag, false by default, and its description text.
 */
package com.syverio.appcompania.firebase.models

data class FBNativeOutOfService(
    var isOutOfService: Boolean = false,
    var outOfServiceDescription: String = ""
)
