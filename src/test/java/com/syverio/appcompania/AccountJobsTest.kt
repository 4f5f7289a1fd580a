/*
 * Drives the authentication screens under Robolectric through AppDriver and checks both the UI and
 * the backend's recorded requests and users. Each test starts from a fresh launch. keepLuis
 * snapshots one seeded user before every test, and restore writes that snapshot back in place and
 * drops accounts created during the test. The private helpers type, pick and tick act like a user
 * and then settle the main looper so observers run before the next step. Two tests store a
 * signed-in session with saveLuisSession before launching, which sends the app straight to the
 * account form.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListPopupWindow
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.models.authentication.AuthCookieModel
import com.syverio.appcompania.models.authentication.AuthModel
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.initialaccess.activities.SplashActivity
import com.syverio.appcompania.views.utilities.CustomEditText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.ProfileState
import unnamed.AppTokens
import unnamed.SharedPreferenceUtils

/** A9, A10, A11: the account form, to register, to complete a profile, or to leave and log out. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val backend get() = AppDriver.backend()
    /**
     * Looked up by email on every access; first throws if the backend's users no longer hold that
     * email.
     */
    private val luis: JsonObject get() = backend.users.first { it.get("email").asString == "luis@correo.co" }
    private lateinit var luisBefore: JsonObject

    @Before
    fun keepLuis() {
        // A deep copy is taken because the restore empties the live object; a plain reference
        // would then point to the emptied data.
        luisBefore = luis.deepCopy()
    }

    /** Luis's account as the data set has it, and no account registered, for the other tests. */
    @After
    fun restore() {
        val user = luis
        // Keys are copied with toList before removing, since removing while iterating the live key
        // set would throw a ConcurrentModificationException. Emptying and refilling the same
        // object keeps its identity inside backend.users.
        user.keySet().toList().forEach { user.remove(it) }
        luisBefore.entrySet().forEach { user.add(it.key, it.value) }
        // Accounts registered during the test are taken out of the users list and the tracking
        // list is cleared, so the next test sees only the seeded users.
        backend.users.removeAll(ProfileState.createdAccounts)
        ProfileState.createdAccounts.clear()
    }

    /**
     * Current destination id of the authentication nav host, or null before any destination; the
     * casts throw if the activity has no such host.
     */
    private fun destination(activity: Activity) =
        ((activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_authentication) as NavHostFragment)
            .navController.currentDestination?.id

    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        // The short settle lets text watchers and form validation react before the next field is
        // touched.
        AppDriver.settle(100)
    }

    /** Opens a picker's list and taps the entry with this text. */
    private fun pick(activity: Activity, id: Int, text: String) {
        val dropdown = activity.findViewById<AutoCompleteTextView>(id)
        dropdown.showDropDown()
        AppDriver.settle(100)
        // The popup is read from AutoCompleteTextView's private mPopup field by reflection.
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(dropdown) as ListPopupWindow
        // The first entry whose toString equals the text; first throws, failing the test, when no
        // entry matches.
        val position = (0 until dropdown.adapter.count).first { dropdown.adapter.getItem(it).toString() == text }
        // Scrolled to the entry first, as a user scrolls a long list.
        popup.listView!!.setSelection(position)
        AppDriver.settle(100)
        // performItemClick goes through the popup's item-click path, as a tap on that row does.
        popup.performItemClick(position)
        AppDriver.settle(100)
    }

    private fun tick(activity: Activity, id: Int) = AppDriver.click(activity, id)

    private fun submit(activity: Activity): View = activity.findViewById(R.id.submitButton)

    /** The registration form from the access screen, filled in with [email]; boxes not ticked. */
    private fun fillRegistration(email: String): Activity {
        // Fields are filled in form order, with year, month and day picked in that order, and both
        // checkboxes are left unticked so callers can check the disabled submit first.
        val activity = AppDriver.launch()
        AppDriver.click(activity, R.id.secondButton)
        assertEquals(R.id.createAccountFragment, destination(activity))
        type(activity, R.id.nameInput, "Marta")
        type(activity, R.id.lastNameInput, "Ríos")
        pick(activity, R.id.docTypeDropdown, "C.E")
        type(activity, R.id.documentInput, "5566778")
        pick(activity, R.id.yearDropdown, "1992")
        pick(activity, R.id.monthDropdown, "07")
        pick(activity, R.id.dayDropdown, "15")
        type(activity, R.id.phoneInput, "3157778899")
        type(activity, R.id.emailInput, email)
        return activity
    }

    /** The saved session of Luis, whose profile is incomplete, as a login leaves it. */
    private fun saveLuisSession() {
        // Stored before AppDriver.launch so the app starts with a session whose profile is
        // incomplete.
        SharedPreferenceUtils.saveAppTokens(AppTokens("iaccess-luis", "access-luis"), context)
        SharedPreferenceUtils.saveAuthModel(
            AuthModel("Success", AuthCookieModel("VtexIdclientAutCookie", "authcookie-luis"), 86400, "u-200", "authcookie-luis"), context
        )
    }

    @Test
    fun a9_registerANewAccountFromTheAccessScreen() {
        val activity = fillRegistration("marta@correo.co")
        // With every field filled but neither box ticked, submit stays disabled.
        assertFalse(submit(activity).isEnabled)

        // The terms link opens the terms in the web view.
        val terms = activity.findViewById<CheckBox>(R.id.termsCheckBox)
        (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(terms) }
        // nextStartedActivity consumes the recorded intent, so later checks of started activities
        // do not see this one.
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(GenericWebViewActivity::class.java.name, web.component?.className)
        assertEquals("Términos y condiciones", web.getStringExtra("title"))

        tick(activity, R.id.termsCheckBox)
        tick(activity, R.id.privacyCheckBox)
        // Ticking both boxes is what enables submit here.
        assertTrue(submit(activity).isEnabled)
        AppDriver.click(activity, R.id.submitButton)

        AppDriver.settle { destination(activity) == R.id.loginWithPasswordFragment }
        assertEquals(R.id.loginWithPasswordFragment, destination(activity))
        // Sent with the app's tokens, asked for on the way (a visitor has none stored).
        val request = backend.requests.last { it.endpoint == "updateuserdata" }
        // The request carries a guest token obtained during registration, recognised by its
        // prefix.
        assertTrue(request.bearer!!.startsWith("iaccess-guest-"))
        val sent = JsonParser.parseString(request.body).asJsonObject
        assertEquals("marta@correo.co", sent.get("email").asString)
        // The picks 1992, 07 and 15 are sent as midnight UTC in ISO form.
        assertEquals("1992-07-15T00:00:00Z", sent.get("birthDate").asString)
        val profile = backend.users.single { it.get("email").asString == "marta@correo.co" }.getAsJsonObject("profile")
        assertEquals("C.E", profile.get("documentType").asString)
        assertEquals("5566778", profile.get("documentNumber").asString)
        // The backend's new user is marked complete from the registration alone.
        assertTrue(profile.get("isDataComplete").asBoolean)
    }

    @Test
    fun a9_invalidEmailKeepsTheFormFromBeingSent() {
        // The address has no dot after the at sign, so the form rejects it.
        val activity = fillRegistration("marta@correo")
        tick(activity, R.id.termsCheckBox)
        tick(activity, R.id.privacyCheckBox)
        // Leaving the field shows the form's own message.
        activity.findViewById<View>(R.id.emailInput).requestFocus()
        activity.findViewById<View>(R.id.nameInput).requestFocus()
        AppDriver.settle(100)
        assertEquals("Ingresa un correo válido", activity.findViewById<CustomEditText>(R.id.emailField).error)
        assertFalse(submit(activity).isEnabled)

        type(activity, R.id.emailInput, "marta@correo.co")
        // Typing a valid address enables submit without moving focus again.
        assertTrue(submit(activity).isEnabled)
    }

    @Test
    fun a10_completeTheIncompleteProfileAndGoHome() {
        saveLuisSession()
        val activity = AppDriver.launch()
        // With the stored session and an incomplete profile, launch opens the account form rather
        // than the home.
        assertEquals(R.id.createAccountFragment, destination(activity))
        // What the profile holds is filled in; the email cannot be changed.
        assertEquals("Luis", activity.findViewById<EditText>(R.id.nameInput).text.toString())
        assertEquals("luis@correo.co", activity.findViewById<EditText>(R.id.emailInput).text.toString())
        assertFalse(activity.findViewById<View>(R.id.emailField).isEnabled)
        assertEquals("23", activity.findViewById<EditText>(R.id.dayDropdown).text.toString())

        type(activity, R.id.lastNameInput, "Pérez")
        type(activity, R.id.documentInput, "80123456")
        type(activity, R.id.phoneInput, "3109876543")
        tick(activity, R.id.termsCheckBox)
        tick(activity, R.id.privacyCheckBox)
        AppDriver.click(activity, R.id.submitButton)

        // Waits until any activity start is recorded, then checks that it is MainActivity and that
        // the form's activity finishes.
        AppDriver.settle { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
        assertTrue(SharedPreferenceUtils.getProfile(context)!!.isDataComplete)

        // The profile service keeps it: a new start without the stored (or cached) profile fetches
        // it and goes home.
        SharedPreferenceUtils.getPreferences(context).edit().remove("profile").commit()
        unnamed.CacheSDK.database(context).appDatabaseQueries.removeAllCache()
        assertTrue(AppDriver.launch() is MainActivity)
        assertEquals("Pérez", SharedPreferenceUtils.getProfile(context)?.lastName)
    }

    @Test
    fun a11_leaveTheFormAndLogOut() {
        saveLuisSession()
        val activity = AppDriver.launch()
        assertEquals(R.id.createAccountFragment, destination(activity))

        AppDriver.click(activity, R.id.backButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        AppDriver.settle { destination(activity) == R.id.accessFragment }
        assertEquals(R.id.accessFragment, destination(activity))
        // The logout body carries the saved auth cookie.
        assertEquals("authcookie-luis", JsonParser.parseString(backend.requests.last { it.endpoint == "logout" }.body).asJsonObject.get("cookie").asString)
        // Both saved tokens and the auth model are cleared after logout.
        assertNull(SharedPreferenceUtils.getAppTokens(context))
        assertNull(SharedPreferenceUtils.getAuthModel(context))
    }
}
