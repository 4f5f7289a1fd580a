package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.syverio.appcompania.models.securityrepository.RefreshAppTokensParameters
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import repository.profile.ProfileRepository
import repository.security.SecurityRepository

/**
 * Opens the session of a user who just logged in, from the login's auth cookie: the session
 * tokens (getSessionTokens), the user's app tokens for the session's refresh token
 * (refreshAppTokens), then the profile, each stored as it arrives. done gets the profile and
 * failed the errors, both on the main thread.
 */
object SessionStarter {
    private const val PARTNER = "exito"

    fun start(
        context: Context,
        authCookie: String,
        deviceId: String,
        done: (UserProfile) -> Unit,
        failed: (List<ServiceError>) -> Unit
    ) {
        val app = context.applicationContext
        val main = Handler(Looper.getMainLooper())
        val fail: (List<ServiceError>) -> Unit = { errors -> main.post { failed(errors) } }
        val security = SecurityRepository()
        security.getSessionTokens(Environment.PROD, PARTNER, SessionTokensParameters(authCookie, deviceId), { answer ->
            val session = answer.value
            if (answer.errors.isNotEmpty() || session == null) {
                fail(answer.errors)
                return@getSessionTokens
            }
            SharedPreferenceUtils.saveSessionTokens(session, app)
            val refresh = RefreshAppTokensParameters(session.refreshToken, PARTNER, deviceId)
            security.refreshAppTokens(Environment.PROD, PARTNER, refresh, { refreshed ->
                val tokens = refreshed.value
                if (refreshed.errors.isNotEmpty() || tokens == null) {
                    fail(refreshed.errors)
                    return@refreshAppTokens
                }
                val appTokens = AppTokens(tokens.iaccessToken, tokens.accessToken, tokens.refreshToken, tokens.expiresIn)
                SharedPreferenceUtils.saveAppTokens(appTokens, app)
                val profiles = ProfileRepository().apply { setupCache(CacheConfig(app)) }
                profiles.getProfile(Environment.PROD, appTokens.iaccessToken, appTokens.accessToken, PARTNER, { profile ->
                    SharedPreferenceUtils.saveProfile(profile, app)
                    NavigationHelper.startUserSession(profile, app)
                    main.post { done(profile) }
                }, fail)
            }, fail)
        }, fail)
    }

    /**
     * Where a signed-in user goes: the home, or the account form to complete when the profile is
     * incomplete (as the launcher decides). From an activity it takes that activity's place; from
     * the application it replaces the app's task.
     */
    fun openHome(context: Context, profile: UserProfile?) {
        // The alternative login opened over the home closes and lets the home go on (also when
        // the login ends in a view model, which has only the application).
        val home = context as? MainActivity ?: MainActivity.alternativeLoginHost?.get()
            ?.takeIf { it.application === context.applicationContext && !it.isDestroyed }
        if (home != null && profile != null && profile.isDataComplete && profile.isVerified) {
            home.onLoginCompleted()
            return
        }
        val intent = if (profile != null && profile.isDataComplete && profile.isVerified) {
            Intent(context, MainActivity::class.java)
        } else {
            Intent(context, AuthenticationActivity::class.java).putExtra("update", true)
        }
        if (context is Activity) {
            context.startActivity(intent)
            context.finish()
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }
}
