/*
 * Runs the alternative login shown over a guest's home: cellphone, one-time code, password,
 * account form, first password and recovery by email. openLogin registers a callback that sets
 * logged, which the tests treat as a finished login. view and tap search only inside the login's
 * nav host, since the home below it has views with the same ids. Codes are read from
 * SecurityState.lastOtp, and passwords set during a test are checked in SecurityState.passwords
 * and cleared after each test. Offers appear as alert dialogs: the positive button leads to the
 * account form, the negative one to the password screen.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.backend.SecurityState
import unnamed.SharedPreferenceUtils
import java.util.Calendar

/** A12-A16: the alternative login, opened over the home of a guest (as a later shopping screen does). */
@RunWith(RobolectricTestRunner::class)
class AlternativeLoginJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so this starts false every time and is set only
     * by the login callback.
     */
    private var logged = false

    /**
     * Clears the passwords set by the first-password and recovery tests, so later tests see none
     * of them.
     */
    @After
    fun tearDown() = SecurityState.passwords.clear()

    /** The home of a guest with the alternative login shown over it. */
    private fun openLogin(): MainActivity {
        val home = AppDriver.launchGuest() as MainActivity
        home.showAlternativeLogin { logged = true }
        AppDriver.settle(500)
        return home
    }

    /**
     * Null once the login container holds no fragment, which the successful tests assert.
     */
    private fun host(home: MainActivity) = home.supportFragmentManager.findFragmentById(R.id.login_container) as NavHostFragment?

    private fun destination(home: MainActivity) = host(home)?.navController?.currentDestination?.id

    private fun reach(home: MainActivity, id: Int) {
        // The wait is followed by an assertion so a wrong screen fails with the expected and
        // actual ids.
        AppDriver.settle { destination(home) == id }
        assertEquals(id, destination(home))
    }

    /** A view of the login's current screen (the home below has views with the same ids). */
    private fun <T : View> view(home: MainActivity, id: Int): T = host(home)!!.requireView().findViewById(id)

    private fun type(home: MainActivity, id: Int, text: String) {
        view<EditText>(home, id).setText(text)
        AppDriver.settle(200)
    }

    private fun tap(home: MainActivity, id: Int) {
        view<View>(home, id).performClick()
        AppDriver.settle(500)
    }

    /**
     * Waits until the latest alert dialog is showing and returns it; it is null if no dialog was
     * ever shown.
     */
    private fun dialog() = AppDriver.settle { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        .let { ShadowAlertDialog.getLatestAlertDialog() }

    /** The cellphone typed and "Continuar" on the first screen. */
    private fun enterPhone(phone: String): MainActivity {
        val home = openLogin()
        reach(home, R.id.alternativeLoginSendOtpFragment)
        type(home, R.id.etPhone, phone)
        tap(home, R.id.btNext)
        return home
    }

    @Test
    fun a12_knownCellphoneGetsACode() {
        // A code different from the one recorded before shows that this request sent a fresh code.
        val sentBefore = SecurityState.lastOtp
        val home = enterPhone("3001234567")
        reach(home, R.id.alternativeLoginCodeOtpFragment)
        assertTrue(SecurityState.lastOtp != null && SecurityState.lastOtp != sentBefore)
        assertTrue(view<TextView>(home, R.id.tvInfo).text.contains("3001234567"))
    }

    @Test
    fun a12_unknownCellphoneOffersANewAccount() {
        val home = enterPhone("3205550000")
        // This cellphone has no account, so a dialog offers one.
        val offer = dialog()!!
        assertEquals(context.getString(R.string.alternative_login_no_account), shadowOf(offer).message.toString())
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        reach(home, R.id.alternativeLoginCreateAccountFragment)
    }

    @Test
    fun a13_rightCodeOpensTheSession() {
        val home = enterPhone("3001234567")
        reach(home, R.id.alternativeLoginCodeOtpFragment)
        // The backend's last code is typed, so the entry always matches what was sent.
        type(home, R.id.etCodeOtp, SecurityState.lastOtp!!)
        tap(home, R.id.btButton)
        // Waits up to 10000 ms for the callback.
        AppDriver.settle(10000) { logged }
        assertTrue(logged)
        // After login the nav host is removed and its container hidden.
        assertNull(host(home))
        assertEquals(View.GONE, home.findViewById<View>(R.id.login_container).visibility)
        assertEquals("Ana", SharedPreferenceUtils.getProfile(context)?.firstName)
    }

    @Test
    fun a13_wrongCodeShowsAnError() {
        val home = enterPhone("3001234567")
        reach(home, R.id.alternativeLoginCodeOtpFragment)
        // Whichever of two fixed codes differs from the real one, so the entry is wrong whatever
        // code was sent.
        type(home, R.id.etCodeOtp, if (SecurityState.lastOtp == "000000") "111111" else "000000")
        tap(home, R.id.btButton)
        val error = view<TextView>(home, R.id.tvError)
        AppDriver.settle { error.visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.otp_error_code), error.text.toString())
        assertFalse(logged)
        // A failed code leaves no profile stored.
        assertNull(SharedPreferenceUtils.getProfile(context))
    }

    /** From an unknown cellphone's offer, "log in with password", then the identification and the password. */
    private fun passwordLogin(home: MainActivity, password: String) {
        reach(home, R.id.alternativeLoginWithPasswordFragment)
        // The cellphone number is used as the identification.
        type(home, R.id.etIdentification, "3001234567")
        type(home, R.id.etPassword, password)
        tap(home, R.id.btNext)
    }

    private fun toPasswordScreen(): MainActivity {
        val home = enterPhone("3205550000")
        dialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppDriver.settle(300)
        return home
    }

    @Test
    fun a14_wrongPasswordThenTheRightOne() {
        val home = toPasswordScreen()
        passwordLogin(home, "Clave999")
        val field = view<TextInputLayout>(home, R.id.clPassword)
        AppDriver.settle { field.error != null }
        // The credentials error is shown on the password field's layout, and the same screen then
        // accepts the right password.
        assertEquals(context.getString(R.string.login_error_credentials), field.error?.toString())
        assertFalse(logged)
        type(home, R.id.etPassword, "Clave123")
        tap(home, R.id.btNext)
        AppDriver.settle(10000) { logged }
        assertTrue(logged)
        assertNull(host(home))
        assertEquals("Ana", SharedPreferenceUtils.getProfile(context)?.firstName)
    }

    /** From an unknown cellphone's offer, "register": the account form. */
    private fun toAccountForm(): MainActivity {
        val home = enterPhone("3205550000")
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        reach(home, R.id.alternativeLoginCreateAccountFragment)
        return home
    }

    /** Opens a list and taps the entry with this text. */
    private fun pick(home: MainActivity, id: Int, text: String) {
        val dropdown = view<AutoCompleteTextView>(home, id)
        dropdown.showDropDown()
        AppDriver.settle(100)
        // Same reflection on mPopup as in the account tests, to tap an entry through the popup.
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(dropdown) as ListPopupWindow
        val position = (0 until dropdown.adapter.count).first { dropdown.adapter.getItem(it).toString() == text }
        popup.listView!!.setSelection(position)
        AppDriver.settle(100)
        popup.performItemClick(position)
        AppDriver.settle(100)
    }

    private fun birthDate(home: MainActivity, year: String, month: String, day: String) {
        pick(home, R.id.yearDropdown, year)
        pick(home, R.id.monthDropdown, month)
        pick(home, R.id.dayDropdown, day)
    }

    @Test
    fun a15_accountFormLeadsToThePasswordLogin() {
        val home = toAccountForm()
        type(home, R.id.firstNameInputText, "Marta")
        type(home, R.id.lastNameInputText, "Ríos")
        pick(home, R.id.documentTypeDropdown, "C.E")
        type(home, R.id.phoneInputText, "3205550000")
        birthDate(home, "1992", "07", "15")
        // Every field but the address is filled, and submit stays disabled until the address is
        // typed.
        assertFalse(view<View>(home, R.id.submitButton).isEnabled)
        type(home, R.id.addressInputText, "Calle 10 # 20-30")
        assertTrue(view<View>(home, R.id.submitButton).isEnabled)

        // The terms link opens the terms (their address from Firestore nativeLogin) in the web view.
        val terms = view<CheckBox>(home, R.id.termsCheckbox)
        (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(terms) }
        val web = shadowOf(home).nextStartedActivity
        assertEquals(GenericWebViewActivity::class.java.name, web.component?.className)
        // The terms address travels in the "webview" extra.
        assertEquals("https://www.store.example/terminos-y-condiciones", web.getStringExtra("webview"))

        tap(home, R.id.submitButton)
        reach(home, R.id.alternativeLoginWithPasswordFragment)
    }

    @Test
    fun a15_underAgeBirthDateIsShown() {
        val home = toAccountForm()
        // This date makes the user turn 18 only on the last day of the current year, so it is
        // under age on every earlier day.
        val youngest = (Calendar.getInstance().get(Calendar.YEAR) - 18).toString()
        birthDate(home, youngest, "12", "31")
        assertEquals(context.getString(R.string.profile_you_have_to_be_of_legal_age), view<TextView>(home, R.id.ageErrorText).text.toString())
    }

    @Test
    fun a16_firstPasswordAfterTheCode() {
        // This cellphone's account has no password yet, so a right code leads to creating one.
        val home = enterPhone("3109876543")
        reach(home, R.id.alternativeLoginCodeOtpFragment)
        type(home, R.id.etCodeOtp, SecurityState.lastOtp!!)
        tap(home, R.id.btButton)
        reach(home, R.id.alternativeLoginCreatePasswordFragment)
        // nextButton moves past the first-password introduction to the password fields.
        tap(home, R.id.nextButton)
        type(home, R.id.passwordText, "Clave789")
        type(home, R.id.confirmText, "Clave789")
        tap(home, R.id.confirmButton)
        // Luis's profile is incomplete: the account form opens to complete it.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Watched on the application's shadow, then checked to be the account activity opened with
        // update set to true.
        AppDriver.settle(10000) { app.peekNextStartedActivity() != null }
        val next = app.nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name, next?.component?.className)
        assertTrue(next.getBooleanExtra("update", false))
        // The new password is stored under the account's email.
        assertEquals("Clave789", SecurityState.passwords["luis@correo.co"])
    }

    @Test
    fun a16_recoveryByEmailThenTermsAndHelp() {
        val home = toPasswordScreen()
        reach(home, R.id.alternativeLoginWithPasswordFragment)
        tap(home, R.id.tvForgotPassword)
        reach(home, R.id.alternativeLoginRecoverPasswordEmailFragment)

        // The info button opens the terms and the help button opens a help web view, both before
        // the email is sent.
        tap(home, R.id.infoButton)
        assertEquals("Términos y condiciones", shadowOf(home).nextStartedActivity.getStringExtra("title"))
        tap(home, R.id.helpButton)
        val help = shadowOf(home).nextStartedActivity
        assertEquals(GenericWebViewActivity::class.java.name, help.component?.className)
        assertEquals("Ayuda", help.getStringExtra("title"))

        type(home, R.id.emailInput, "ana@correo.co")
        tap(home, R.id.nextButton)
        reach(home, R.id.alternativeLoginNewPasswordFragment)
        // The code sent to the email is the backend's last one.
        type(home, R.id.codeInput, SecurityState.lastOtp!!)
        tap(home, R.id.nextButton)
        type(home, R.id.passwordInput, "Nueva1234")
        type(home, R.id.confirmInput, "Nueva1234")
        // Ticks the terms, then taps progressView, which submits the new password.
        tap(home, R.id.termsCheckbox)
        tap(home, R.id.progressView)
        AppDriver.settle(10000) { logged }
        assertTrue(logged)
        assertNull(host(home))
        // Recovery both logs the user in and replaces the stored password.
        assertEquals("Nueva1234", SecurityState.passwords["ana@correo.co"])
    }

    @Test
    fun a16_unknownEmailIsShown() {
        val home = toPasswordScreen()
        reach(home, R.id.alternativeLoginWithPasswordFragment)
        tap(home, R.id.tvForgotPassword)
        reach(home, R.id.alternativeLoginRecoverPasswordEmailFragment)
        type(home, R.id.emailInput, "nadie@correo.co")
        tap(home, R.id.nextButton)
        val field = view<TextInputLayout>(home, R.id.emailLayout)
        AppDriver.settle { field.error != null }
        // An unknown email shows the message on the email field, and the screen does not move on.
        assertEquals("La cuenta no existe en el sistema", field.error?.toString())
        assertEquals(R.id.alternativeLoginRecoverPasswordEmailFragment, destination(home))
    }
}
