/*
 * Runs the login flows of the authentication activity under Robolectric: phone and code, email and
 * password, password recovery, first-password creation, order-tracking links and refreshing the
 * stored session. Most tests start at the access screen through enter, which taps the first
 * button, reaches the login destination and submits an identifier. reach then waits on the
 * NavHostFragment's current destination, and opened waits for the next started activity. Results
 * are read from the shared preferences the app writes and from SecurityState, which holds the last
 * code sent and the passwords set. setUp gives the active network internet capability before each
 * test, and tearDown clears the stored passwords after it.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.models.securityrepository.RefreshAppTokensParameters
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import com.syverio.appcompania.views.initialaccess.activities.SplashActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import repository.security.SecurityRepository
import stubs.backend.SecurityState
import unnamed.Environment
import unnamed.RefreshAppTokensResponse
import unnamed.SharedPreferenceUtils

/** A5-A8, A17, X6: logging in from the access screen, and the session it leaves. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** A connected network. */
    @Before
    fun setUp() {
        // The active network is given the internet capability, so any connectivity check the login
        // screens make finds a connection.
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)

    }

    @After
    fun tearDown() = SecurityState.passwords.clear()

    /**
     * Null while the nav controller has no destination; the cast needs an activity that holds
     * nav_host_authentication.
     */
    private fun destination(activity: Activity) =
        ((activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_authentication) as NavHostFragment)
            .navController.currentDestination?.id

    private fun reach(activity: Activity, id: Int) {
        // Waits with a bound of 20000, then asserts, so a flow that stops elsewhere fails showing
        // the id it did reach.
        AppDriver.settle(20000) { destination(activity) == id }
        assertEquals(id, destination(activity))
    }

    private fun type(activity: Activity, id: Int, text: String) {
        // Only setText, with no button press; the code tests rely on the screen acting once the
        // code is typed.
        activity.findViewById<EditText>(id).setText(text)
        AppDriver.settle(200)
    }

    /** The next activity the app opened, once it has. */
    private fun opened(className: String): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peekNextStartedActivity leaves the intent queued while waiting; nextStartedActivity then
        // takes it, and an intent for another class yields null.
        AppDriver.settle(10000) { app.peekNextStartedActivity()?.component?.className == className }
        return app.nextStartedActivity?.takeIf { it.component?.className == className }
    }

    /** From the access screen: "Ingresar", then the email, phone or document and "Continuar". */
    private fun enter(identifier: String): Activity {
        // AppDriver.launch with no intent opens the access screen.
        val activity = AppDriver.launch()
        AppDriver.click(activity, R.id.firstButton)
        reach(activity, R.id.loginFragment)
        type(activity, R.id.identifierInput, identifier)
        AppDriver.click(activity, R.id.nextButton)
        return activity
    }

    private fun passwordLogin(password: String): Activity {
        // An email identifier leads to the password screen, which is expected to carry the
        // identifier into its own field.
        val activity = enter("ana@correo.co")
        reach(activity, R.id.loginWithPasswordFragment)
        assertEquals("ana@correo.co", activity.findViewById<EditText>(R.id.ingresarViaPassword).text.toString())
        type(activity, R.id.ingresarLayoutPassword, password)
        AppDriver.click(activity, R.id.ingresarBotonIngresar)
        return activity
    }

    private fun dialogMessage(): String? {
        // Waits for an alert dialog to be showing and returns its message, or null when none
        // appeared.
        AppDriver.settle { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
    }

    @Test
    fun a5_phoneAndCodeOpenTheHome() {
        val activity = enter("3001234567")
        // A phone identifier takes the code path; the code typed is the last one SecurityState
        // recorded, so no fixed value is needed.
        reach(activity, R.id.codeOtpFragment)
        type(activity, R.id.codeInput, SecurityState.lastOtp!!)
        assertNotNull(opened(MainActivity::class.java.name))
        assertEquals("iaccess-ana", SharedPreferenceUtils.getAppTokens(context)?.iaccessToken)
        assertEquals("Ana", SharedPreferenceUtils.getProfile(context)?.firstName)
    }

    @Test
    fun a5_wrongCodeIsRefused() {
        val activity = enter("1020304050")
        reach(activity, R.id.codeOtpFragment)
        // Picks a code unlike the one sent: 000000, or 111111 when 000000 was the one sent.
        type(activity, R.id.codeInput, if (SecurityState.lastOtp == "000000") "111111" else "000000")
        val error = activity.findViewById<TextView>(R.id.codeErrorText)
        AppDriver.settle { error.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.otp_error_code), error.text.toString())
        assertNull(SharedPreferenceUtils.getAppTokens(context))
    }

    @Test
    fun a5_emptyFieldIsAsked() {
        // An empty identifier is refused with a dialog.
        enter("")
        assertEquals(context.getString(R.string.login_error_empty), dialogMessage())
    }

    @Test
    fun a6_emailAndPasswordOpenTheHome() {
        passwordLogin("Clave123")
        assertNotNull(opened(MainActivity::class.java.name))
        assertEquals("Ana", SharedPreferenceUtils.getProfile(context)?.firstName)
    }

    @Test
    fun a6_wrongPasswordIsRefused() {
        // Clave999 differs from the Clave123 that a6 logs in with, so the login is refused and no
        // tokens are stored.
        passwordLogin("Clave999")
        assertEquals(context.getString(R.string.login_error_credentials), dialogMessage())
        assertNull(SharedPreferenceUtils.getAppTokens(context))
    }

    @Test
    fun a7_forgottenPasswordIsReplacedByEmailCode() {
        val activity = enter("ana@correo.co")
        reach(activity, R.id.loginWithPasswordFragment)
        AppDriver.click(activity, R.id.ingresarViaOlvidePassword)
        reach(activity, R.id.recoveryEmailFragment)
        type(activity, R.id.emailInput, "ana@correo.co")
        AppDriver.click(activity, R.id.sendButton)
        reach(activity, R.id.newPasswordFragment)
        // The recovery code is typed first; the next button then leads to the password fields, and
        // matching entries log in and replace the stored password.
        type(activity, R.id.codeInput, SecurityState.lastOtp!!)
        AppDriver.click(activity, R.id.nuevoPasswordButtonSiguiente)
        type(activity, R.id.nuevoPasswordInput, "Nueva1234")
        type(activity, R.id.confirmarPasswordInput, "Nueva1234")
        AppDriver.click(activity, R.id.nuevoBotonIngresar)
        assertNotNull(opened(MainActivity::class.java.name))
        assertEquals("Nueva1234", SecurityState.passwords["ana@correo.co"])
    }

    @Test
    fun a7_emptyEmailIsAsked() {
        val activity = enter("ana@correo.co")
        reach(activity, R.id.loginWithPasswordFragment)
        AppDriver.click(activity, R.id.ingresarViaOlvidePassword)
        reach(activity, R.id.recoveryEmailFragment)
        // Sending with the field empty puts the error on the TextInputLayout and stays on the
        // recovery screen.
        AppDriver.click(activity, R.id.sendButton)
        val field = activity.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.emailLayout)
        assertEquals(context.getString(R.string.recover_error_empty), field.error?.toString())
        assertEquals(R.id.recoveryEmailFragment, destination(activity))
    }

    @Test
    fun a8_firstPasswordAfterTheCode() {
        val activity = enter("3109876543")
        reach(activity, R.id.codeOtpFragment)
        type(activity, R.id.codeInput, SecurityState.lastOtp!!)
        // After the code this account goes to createPasswordFragment instead of opening the home.
        reach(activity, R.id.createPasswordFragment)
        AppDriver.click(activity, R.id.nextButton)
        type(activity, R.id.passwordText, "Clave789")
        type(activity, R.id.confirmText, "Clave789")
        AppDriver.click(activity, R.id.confirmButton)
        // Luis's profile is incomplete: the account form opens to complete it.
        val next = opened(AuthenticationActivity::class.java.name)
        assertTrue(next?.getBooleanExtra("update", false) == true)
        // The password is stored under the account's email although the flow started from its
        // phone.
        assertEquals("Clave789", SecurityState.passwords["luis@correo.co"])
    }

    @Test
    fun a8_differentConfirmationIsShown() {
        val activity = enter("3109876543")
        reach(activity, R.id.codeOtpFragment)
        type(activity, R.id.codeInput, SecurityState.lastOtp!!)
        reach(activity, R.id.createPasswordFragment)
        AppDriver.click(activity, R.id.nextButton)
        type(activity, R.id.passwordText, "Clave789")
        type(activity, R.id.confirmText, "Clave780")
        AppDriver.click(activity, R.id.confirmButton)
        // A mismatched confirmation shows errorText, stores no password and keeps the flow on the
        // create-password screen.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.errorText).visibility)
        assertNull(SecurityState.passwords["luis@correo.co"])
        assertEquals(R.id.createPasswordFragment, destination(activity))
    }

    @Test
    fun a17_trackOrderLinkOpensTheWebView() {
        // The app opened with a tracking link, no session: the access screen opens it.
        val link = "https://www.store.example/seguimiento?orderId=1302-01"
        // A VIEW intent with an orderId link goes straight to GenericWebViewActivity, carrying the
        // link, the tracking title and fromLogin, and nothing is kept under url_data.
        val activity = AppDriver.launch(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)))
        assertTrue(activity is GenericWebViewActivity)
        assertEquals(link, activity.intent.getStringExtra("webview"))
        assertEquals(context.getString(R.string.sigue_tu_pedido), activity.intent.getStringExtra("title"))
        assertTrue(activity.intent.getBooleanExtra("fromLogin", false))
        assertFalse(SharedPreferenceUtils.getPreferences(context).contains("url_data"))
    }

    @Test
    fun a17_linkWithoutAnOrderStaysOnAccess() {
        // A store link that names no order.
        val activity = AppDriver.launch(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.store.example/seguimiento")))
        // Without an orderId parameter the link is not treated as tracking and the access screen
        // stays.
        assertTrue(activity is AuthenticationActivity)
        assertEquals(R.id.accessFragment, destination(activity))
    }

    @Test
    fun x6_loginKeepsASessionThatRefreshes() {
        passwordLogin("Clave123")
        assertNotNull(opened(MainActivity::class.java.name))
        // The stored refresh token must be accepted and return the same iaccess token the login
        // stored.
        val session = SharedPreferenceUtils.getSessionTokens(context)
        assertNotNull(session)
        assertEquals("iaccess-ana", refresh(session!!.refreshToken).value?.iaccessToken)
        // A refresh token the backend never gave is refused.
        assertFalse(refresh("refresh-nadie").errors.isEmpty())
    }

    private fun refresh(token: String): RefreshAppTokensResponse {
        var answer: RefreshAppTokensResponse? = null
        // Only the success callback fills answer, so a failure callback leaves it null and the !!
        // below throws; a refused token still arrives through success, with a non-empty errors
        // list.
        SecurityRepository().refreshAppTokens(Environment.PROD, "exito", RefreshAppTokensParameters(token, "exito", "device"), { answer = it }, {})
        AppDriver.settle { answer != null }
        return answer!!
    }
}
