package unnamed

import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.NavController
import androidx.fragment.app.Fragment
import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Navigation and session helpers shared by the screens. */
object NavigationHelper {

    /**
     * Starts the session of a signed-in user: the user stops being a guest, and analytics and crash
     * reports are tagged with the user's id.
     */
    fun startUserSession(profile: UserProfile, context: Context) {
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("loggedGuestUser", false).apply()
        profile.id?.let {
            FirebaseAnalytics.getInstance(context).setUserId(it)
            FirebaseCrashlytics.getInstance().setUserId(it)
        }
    }

    /** The nav controller of the graph that holds [fragment]. */
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)
}
