/*
 * Wraps a UserProfile under the JSON key profile for Gson.
 */
package com.syverio.appcompania.models.localorderform

import unnamed.UserProfile
import com.google.gson.annotations.SerializedName

data class ClientProfileData(@SerializedName("profile") val profile: UserProfile)
