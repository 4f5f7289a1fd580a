// Stand-in for the Firebase Instance ID SDK (firebase-iid, not served by the registry; its ids and
// tokens come from Google's servers, which are not reached from here): the app's instance id and
// push token are made once on this device and kept in the app's preferences.
package com.google.firebase.iid

import android.app.Application
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor(private val context: Context) {

    /** The instance id and token of this installation, as a completed task. */
    fun getInstanceId(): Task<InstanceIdResult> {
        val prefs = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE)
        val id = prefs.getString("id", null) ?: UUID.randomUUID().toString().replace("-", "").take(22)
            .also { prefs.edit().putString("id", it).apply() }
        val token = prefs.getString("token", null) ?: "$id:${UUID.randomUUID()}"
            .also { prefs.edit().putString("token", it).apply() }
        return Tasks.forResult(InstanceIdResult(id, token))
    }

    companion object {
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = FirebaseInstanceId(application())

        private fun application(): Context =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
    }
}
