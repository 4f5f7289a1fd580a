package unnamed

import androidx.lifecycle.viewModelScope

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar
import com.syverio.appcompania.R
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Navigation and session helpers shared by the screens. */
object NavigationHelper {

    /** The connection-error dialog; [onAccept] runs when it is accepted. */
    fun createDialog(context: Context, onAccept: () -> Unit): AlertDialog =
        AlertDialog.Builder(context)
            .setMessage(R.string.new_my_discount_network_error)
            .setPositiveButton(android.R.string.ok) { _, _ -> onAccept() }
            .create()

    /** A message shown at the top of the window, [topInset] px below its edge. */
    fun showTopSnackbar(view: View, message: String, topInset: Int) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
        (snackbar.view.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.gravity = Gravity.TOP
            it.topMargin = topInset
            snackbar.view.layoutParams = it
        }
        snackbar.show()
    }

    /** A message shown at the bottom of [view]'s screen. */
    fun showSnackbarWithContext(view: View, context: Context, message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }

    /** The navigation controller of the graph that holds [fragment]. */
    fun findNavController(fragment: Fragment): NavController = NavHostFragment.findNavController(fragment)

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

    /** Stops a performance trace. */
    fun stopTrace(trace: com.google.firebase.perf.metrics.Trace) = trace.stop()

    /** Stops a performance trace; a trace that cannot be stopped is let be. */
    fun stopTraceSafely(trace: com.google.firebase.perf.metrics.Trace) {
        try {
            trace.stop()
        } catch (e: Exception) {
        }
    }

    /** The scope a view model's work runs in. */
    fun scopeOf(viewModel: androidx.lifecycle.ViewModel): kotlinx.coroutines.CoroutineScope =
        viewModel.viewModelScope

    // delivery: the store-choice screen's stored store.
    /** A store's name and its address (complement) as one line; a missing name is left out. */
    fun concat(name: String?, complement: String): String =
        listOf(name.orEmpty(), complement).filter { it.isNotBlank() }.joinToString(", ")
}
