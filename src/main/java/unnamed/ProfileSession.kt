package unnamed

import android.content.Context

/** The signed-in session's stored data: storage.getProfile(context), empty when none is stored. */
class ProfileSession(val context: Context) {
    val storage = Storage

    object Storage {
        fun getProfile(context: Context): UserProfile = SharedPreferenceUtils.getProfile(context) ?: UserProfile()
    }
}
