/*
 * Checks where the app lands on start and what the access screen does. The start cases are no
 * session, a saved session with a profile, tokens without a profile, an incomplete profile and an
 * unknown token, plus maintenance mode and the access screen's three buttons. Sessions are seeded
 * by writing app tokens and an optional Gson-serialized profile to shared preferences before
 * AppDriver.launch(). Remote switches are set by writing Firestore documents, which the app reacts
 * to while running. Results are read from the resulting activity, its nav host's fragments and
 * destinations, shown dialogs, and the recorded backend requests by endpoint and bearer token.
 */
package com.syverio.appcompania

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import org.robolectric.RuntimeEnvironment
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import com.syverio.appcompania.views.initialaccess.activities.SplashActivity
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment
import com.syverio.appcompania.views.initialaccess.fragments.CreateAccountFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import unnamed.AppTokens
import unnamed.SharedPreferenceUtils
import unnamed.UserProfile

/** A1, A3, A4: opening the app and the access screen. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {

    /**
     * Read on each access, so it is the application of the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * A null profile writes nothing, so the app must fetch the profile itself using the saved
     * tokens.
     */
    private fun saveSession(tokens: AppTokens, profile: UserProfile?) {
        SharedPreferenceUtils.saveAppTokens(tokens, context)
        profile?.let { SharedPreferenceUtils.getPreferences(context).edit().putString("profile", Gson().toJson(it)).commit() }
    }

    private fun setMaintenance(on: Boolean) {
        // set replaces the whole document, so "success" and "codigoModo" are always written
        // together and never keep a value from an earlier write.
        FirebaseFirestore.getInstance().collection("appConfig").document("maintenanceMode")
            .set(mapOf("success" to on, "codigoModo" to if (on) 2 else 0))
    }

    private fun accessFragment(activity: FragmentActivity): AccessFragment? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_authentication) as NavHostFragment
        // Only the first child of the authentication nav host is checked. as? gives null when some
        // other screen is first.
        return host.childFragmentManager.fragments.firstOrNull() as? AccessFragment
    }

    @After
    fun tearDown() = setMaintenance(false)

    @Test
    fun a1_withoutSessionLandsOnAccessScreen() {
        val activity = AppDriver.launch()
        assertTrue(activity is AuthenticationActivity)
        assertNotNull(accessFragment(activity as FragmentActivity))
        assertTrue(AppDriver.texts(activity).containsAll(listOf("Ingresar", "Crear cuenta")))
    }

    @Test
    fun a1_savedSessionLandsOnTheLobby() {
        saveSession(AppTokens("iaccess-ana", "access-ana"), UserProfile(id = "u-100", firstName = "ANA MARIA", isDataComplete = true, isVerified = true))
        // The delivery method is stored as a raw JSON string under its preference key, giving the
        // lobby header an address to show.
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod", """{"address":{"address":"Calle 10 # 20-30","city":"Medellín"},"type":"DO","validateCoverage":false}"""
        ).commit()
        val home = AppDriver.launch()
        assertTrue(home is MainActivity)
        assertNotNull(AppDriver.lobby(home))
        // The greeting fills in after launch, so the test waits for it. The upper-case first name
        // from the saved profile is shown in title case.
        AppDriver.settle { AppDriver.texts(home).contains("Hola, Ana Maria") }
        // The header greets the restored user and shows where the order goes.
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).containsAll(listOf("Hola, Ana Maria", "Calle 10 # 20-30, Medellín", "¿Qué estás buscando?", "Inicio")))
    }

    @Test
    fun a1_tokensWithoutProfileFetchTheProfileFirst() {
        // Without a stored profile the launch calls getProfile with the stored access token as
        // bearer and saves the first name it returns.
        saveSession(AppTokens("iaccess-ana", "access-ana"), null)
        assertTrue(AppDriver.launch() is MainActivity)
        assertEquals("Ana", SharedPreferenceUtils.getProfile(context)?.firstName)
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "getProfile" && it.bearer == "iaccess-ana" })
    }

    @Test
    fun a1_incompleteProfileOpensTheAccountFormToComplete() {
        // This token's profile sends the app to AuthenticationActivity with the "update" extra set
        // to true and the account form as its first screen.
        saveSession(AppTokens("iaccess-luis", "access-luis"), null)
        val activity = AppDriver.launch() as AuthenticationActivity
        assertTrue(activity.intent.getBooleanExtra("update", false))
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_authentication) as NavHostFragment
        assertTrue(host.childFragmentManager.fragments.firstOrNull() is CreateAccountFragment)
    }

    @Test
    fun a1_unknownSessionShowsErrorAfterRetry() {
        // For a token the backend does not know, the app stays on SplashActivity. After exactly
        // two getProfile calls, the first try and one retry, it shows an error dialog.
        saveSession(AppTokens("iaccess-nadie", "access-nadie"), null)
        val activity = AppDriver.launch()
        assertTrue(activity is SplashActivity)
        AppDriver.settle { ShadowDialog.getLatestDialog() != null }
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertEquals(2, AppDriver.backend().requests.count { it.endpoint == "getProfile" && it.bearer == "iaccess-nadie" })
    }

    @Test
    fun a3_maintenanceMessageShowsInsteadOfAccessScreen() {
        // With maintenance on, the message view is shown and the whole authentication nav host is
        // GONE, so no access buttons are reachable.
        setMaintenance(true)
        val activity = AppDriver.launch() as AuthenticationActivity
        AppDriver.settle { activity.findViewById<View>(R.id.messageText).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.messageText).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_host_authentication).visibility)
        assertTrue(AppDriver.texts(activity).contains(activity.getString(R.string.mantemniendo_mode)))
    }

    @Test
    fun a4_registerOpensTheAccountForm() {
        val activity = AppDriver.launch() as AuthenticationActivity
        // The second button opens the account form. Bundle.getInt also returns 0 for an absent
        // key, so the flowType check holds whether the argument is 0 or not set.
        AppDriver.click(activity, R.id.secondButton)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_authentication) as NavHostFragment
        assertEquals(R.id.createAccountFragment, host.navController.currentDestination?.id)
        assertEquals(0, host.navController.currentBackStackEntry?.arguments?.getInt("flowType"))
    }

    @Test
    fun a4_loginButtonLeadsToTheLoginScreen() {
        val activity = AppDriver.launch() as AuthenticationActivity
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_authentication) as NavHostFragment
        // The login path is checked through the graph's action and the presence of a click
        // listener, not by clicking.
        val action = host.navController.currentDestination?.getAction(R.id.action_accessFragment_to_loginFragment)
        assertEquals(R.id.loginFragment, action?.destinationId)
        assertTrue(activity.findViewById<View>(R.id.firstButton).hasOnClickListeners())
    }

    @Test
    fun a4_guestButtonFollowsNativeLoginLater() {
        val activity = AppDriver.launch() as AuthenticationActivity
        // The later button is visible by default. Writing enabled=false hides it, and the last
        // write restores the config so the button shows again.
        val later = activity.findViewById<View>(R.id.thirdButton)
        assertEquals(View.VISIBLE, later.visibility)
        FirebaseFirestore.getInstance().collection("nativeLoginLater").document("config").set(mapOf("enabled" to false))
        AppDriver.settle { later.visibility == View.GONE }
        assertEquals(View.GONE, later.visibility)
        FirebaseFirestore.getInstance().collection("nativeLoginLater").document("config").set(mapOf("enabled" to true))
        AppDriver.settle { later.visibility == View.VISIBLE }
    }

    @Test
    fun a4_laterContinuesAsGuestToHome() {
        val activity = AppDriver.launch() as AuthenticationActivity
        // Continuing as guest finishes the access screen, saves the guest flag and app tokens
        // obtained through getAppTokens, and starts MainActivity.
        AppDriver.click(activity, R.id.thirdButton)
        AppDriver.settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertTrue(SharedPreferenceUtils.getPreferences(context).getBoolean("loggedGuestUser", false))
        assertNotNull(SharedPreferenceUtils.getAppTokens(context))
        val next = org.robolectric.Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next?.component?.className)
        // Asserting that none is false means at least one getAppTokens request was recorded.
        assertFalse(AppDriver.backend().requests.none { it.endpoint == "getAppTokens" })
    }

    @Test
    fun a4_guestLandsOnTheLobby() {
        // A guest launch reaches the lobby and requests an order form id through
        // createorderformid.
        val home = AppDriver.launchGuest()
        assertTrue(home is MainActivity)
        assertNotNull(AppDriver.lobby(home))
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "createorderformid" })
    }
}
