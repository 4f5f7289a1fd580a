// Stand-in for the Firebase Instance ID SDK's result (see FirebaseInstanceId.kt).
package com.google.firebase.iid

/** The instance id of this installation and its push token. */
class InstanceIdResult(private val id: String, private val token: String) {
    fun getId(): String = id
    fun getToken(): String = token
}
