package unnamed

import android.app.Application

/** The signed-in user as the healthy-life screens read it. */
object UserUtils {

    /** The user of the saved profile: active when its data is complete. */
    class User(val profile: UserProfile) {
        val isActive: Boolean get() = profile.isDataComplete
    }

    fun getUser(): User? = SharedPreferenceUtils.getProfile(application())?.let { User(it) }

    /** The running application (the process's current one). */
    private fun application(): Application =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
