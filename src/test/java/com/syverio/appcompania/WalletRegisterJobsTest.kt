/*
 * Walks the registration of a wallet for a signed-in user who has none. The path runs from the
 * lobby's wallet service through the important-message dialog and the SMS code to the
 * personal-data form, and the tests check what the form sends. The backend starts once per class.
 * Before each test the user's wallet is taken out of WalletState and kept in anasWallet, and after
 * each test it is put back, so other tests still find a wallet. openForm is the shared path every
 * test starts from. The tests then inspect the requests the backend recorded and the wallet it now
 * holds.
 */
package com.syverio.appcompania

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.WalletState
import unnamed.WalletPreferences
import java.time.Duration

/**
 * W4, W5, W6: registering the wallet. Ana, without a wallet this time, opens it from the lobby's
 * wallet service ("Billetera", "Mi billetera"), types the SMS code and lands on the personal-data
 * form, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WalletRegisterJobsTest {

    companion object {
        /**
         * The document number that keys the user's wallet in WalletState.wallets, the same number
         * carried by the profile in WalletJobsTest.
         */
        const val ANA = "1020304050"

        @BeforeClass
        @JvmStatic
        fun backend() {
            // Started once for the class, not per test. The wallet is restored by the before and
            // after hooks, not by a fresh backend.
            AppDriver.backend()
        }
    }

    /**
     * Holds the removed wallet between withoutWallet and restoreWallet. It stays null if there was
     * nothing to remove, and then nothing is restored.
     */
    private var anasWallet: JsonObject? = null

    /** Ana has no wallet (the wallet query answers 1001) and has seen the onboarding. */
    @Before
    fun withoutWallet() {
        // remove returns the old entry, so the wallet is saved and removed in one locked step.
        anasWallet = synchronized(WalletState) { WalletState.wallets.remove(ANA) }
        // Committed synchronously, so the flag is stored before the wallet activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
            .putBoolean("shouldShowOnboarding", true).commit()
    }

    @After
    fun restoreWallet() {
        // Runs even when the test failed midway, because @After still executes.
        synchronized(WalletState) { anasWallet?.let { WalletState.wallets[ANA] = it } }
    }

    /**
     * Each poll also advances the main looper by 50 ms, so posted and delayed main-thread work
     * runs while the test waits. The default limit is 3000 ms.
     */
    private fun settle(timeoutMs: Long = 3000, done: () -> Boolean) = AppDriver.settle(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    /**
     * Scrolls first because a RecyclerView binds holders only for laid-out positions. The click
     * happens once the holder for that position exists.
     */
    private fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        settle { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    private fun host(wallet: FragmentActivity) =
        wallet.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_wallet) as NavHostFragment

    /**
     * Names the current destination by its resource entry name, so the waits compare against
     * strings such as "OTPFragment" instead of ids.
     */
    private fun screenOf(wallet: FragmentActivity): String? =
        host(wallet).navController.currentDestination?.let { wallet.resources.getResourceEntryName(it.id) }

    /**
     * The lobby's wallet service, the important message's "Aceptar", the SMS code sent to Ana's
     * phone: the personal-data form.
     */
    private fun openForm(): WalletActivity {
        val home = AppDriver.launchSignedIn()
        val lobby = AppDriver.lobby(home)
        settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        // indexOfFirst gives -1 when no item has that name. tapItem would then never find a
        // holder, and its !! fails.
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Billetera" })
        tapItem(lobby.fragmentLobbyBinding.layoutWalletServices.recyclerViewServices,
            lobby.walletServicesAdapter.items.indexOfFirst { it.name == "Mi billetera" })
        // The lobby only records the intent it starts. The test builds WalletActivity from that
        // intent and runs it through setup.
        val started = shadowOf(home).nextStartedActivity
        assertNotNull("the wallet is started", started)
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, started).setup().get()
        // Waits up to 5000 ms for the alert dialog, then accepts it with its positive button.
        settle(5000) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle { screenOf(wallet) == "OTPFragment" }
        // The OTP screen must show the phone number grouped 3-3-2-2 before any code is typed.
        settle { wallet.findViewById<TextView>(R.id.numberText)?.text?.contains("300 123 45 67") == true }
        // The code was sent: the wallet's identifiers it is checked with are kept.
        settle(5000) { !WalletPreferences.getPreferences(wallet).getString("identificadorWallet", "").isNullOrEmpty() }
        // Types the code that WalletState holds, so verification succeeds and leads on to
        // personalInfoFragment.
        wallet.findViewById<EditText>(R.id.pinView).setText(WalletState.otpCode)
        wallet.findViewById<View>(R.id.verifyButton).performClick()
        // Also waits for the submit button, so the form's views are inflated before the tests look
        // up its fields.
        settle(5000) { screenOf(wallet) == "personalInfoFragment" && wallet.findViewById<View>(R.id.lblSubmitPersonalInfoWallet) != null }
        assertEquals("personalInfoFragment", screenOf(wallet))
        return wallet
    }

    /** Taps the entry of a date list (its drop-down's item) that reads [text]. */
    private fun pick(field: AutoCompleteTextView, text: String) {
        // first throws NoSuchElementException when no entry reads the text, which fails the test.
        val position = (0 until field.adapter.count).first { field.adapter.getItem(it).toString() == text }
        // Calls the listener directly with a null parent, as a tap on the drop-down's entry would,
        // without opening the popup.
        field.onItemClickListener.onItemClick(null, field, position, position.toLong())
        AppDriver.settle(100)
    }

    /**
     * With day null, only year and month are picked. Both terms checkboxes are ticked in either
     * case.
     */
    private fun fillBirthDate(wallet: FragmentActivity, day: String?) {
        pick(wallet.findViewById(R.id.cmbDateBirthYearWallet), "1990")
        pick(wallet.findViewById(R.id.cmbDateBirthMonthWallet), "04")
        day?.let { pick(wallet.findViewById(R.id.cmbDateBirthDayWallet), it) }
        wallet.findViewById<CheckBox>(R.id.tcPersonalInfoWallet).performClick()
        wallet.findViewById<CheckBox>(R.id.tcPhotographyWallet).performClick()
    }

    /**
     * Copies the matching requests while holding the lock on the backend's list, so the returned
     * list does not change while the test reads it.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }.toList()
    }

    @Test
    fun w4_theFormFilledAndTheTermsAcceptedCreateTheWallet() {
        // The name and document type come prefilled from the stored profile.
        val wallet = openForm()
        assertEquals("Ana Gómez", wallet.findViewById<TextView>(R.id.txtNameWallet).text.toString())
        assertEquals("C.C", wallet.findViewById<TextView>(R.id.cmbTypeDocumentWalletPersonalInfo).text.toString())
        // The date is picked as 1990, 04, 12, and the createwallet request carries it as
        // 1990-4-12, with no leading zero on the month.
        fillBirthDate(wallet, "12")
        wallet.findViewById<EditText>(R.id.edtAddressWallet).setText("Calle 10 # 43-20")
        val submit = wallet.findViewById<Button>(R.id.lblSubmitPersonalInfoWallet)
        assertTrue("Crear billetera is enabled", submit.isEnabled)
        submit.performClick()
        // Allows up to 8000 ms for the requests and the move to the wallet home.
        settle(8000) { screenOf(wallet) == "walletLobbyFragment" }
        // The terms were accepted, then the wallet was created with the form's data.
        val accepted = requests("acceptterms").last().json()
        assertEquals(ANA, accepted.get("numeroDocumento").asString)
        assertEquals("https://appcompania.example/billetera/reglamento", accepted.getAsJsonArray("terminos")[0].asString)
        val created = requests("createwallet").last().json()
        assertEquals("1990-4-12", created.get("fechaNacimiento").asString)
        assertEquals("Calle 10 # 43-20", created.get("direccion").asString)
        // The created wallet carries the profile's name and phone, not only the form's fields.
        val newWallet = synchronized(WalletState) { WalletState.wallets[ANA] }
        assertNotNull("the stand-in holds Ana's new wallet", newWallet)
        assertEquals("Ana Gómez", newWallet!!.get("name").asString)
        assertEquals("3001234567", newWallet.get("phone").asString)
        assertEquals("walletLobbyFragment", screenOf(wallet))
    }

    @Test
    fun w4_withoutTheBirthDayTheWalletIsNotCreated() {
        val wallet = openForm()
        // Counts the createwallet requests already made, so the check below proves none was added.
        val asked = requests("createwallet").size
        fillBirthDate(wallet, day = null)
        val submit = wallet.findViewById<Button>(R.id.lblSubmitPersonalInfoWallet)
        // A disabled button takes no tap: the form stays, nothing is sent.
        assertFalse("Crear billetera stays disabled without the day", submit.isEnabled)
        AppDriver.settle(500)
        assertEquals("personalInfoFragment", screenOf(wallet))
        assertEquals(asked, requests("createwallet").size)
        assertNull(synchronized(WalletState) { WalletState.wallets[ANA] })
    }

    @Test
    fun w5_aCityPickedFromTheListShowsInTheForm() {
        val wallet = openForm()
        // Tapping the city row opens walletListCitiesFragment. The test waits for the
        // colombia.json request before typing anything.
        wallet.findViewById<View>(R.id.lytCityWallet).performClick()
        settle { screenOf(wallet) == "walletListCitiesFragment" }
        assertEquals("walletListCitiesFragment", screenOf(wallet))
        val search = wallet.findViewById<EditText>(R.id.textInputEditTextCity)
        val list = wallet.findViewById<RecyclerView>(R.id.rcList)
        // Typed a letter at a time: from the third the list holds the cities with the text typed.
        settle { requests("colombia.json").isNotEmpty() }
        AppDriver.settle(300)
        // append adds one letter at a time, so the text watcher sees every length. After the four
        // letters, exactly one city must remain.
        for (letter in "Mede") search.append(letter.toString())
        settle { list.visibility == View.VISIBLE && list.adapter?.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
        // Tapping that city returns to the form with its name filled in.
        tapItem(list, 0)
        settle { screenOf(wallet) == "personalInfoFragment" }
        settle { wallet.findViewById<TextView>(R.id.txtCityWallet)?.text?.toString() == "Medellín" }
        assertEquals("Medellín", wallet.findViewById<TextView>(R.id.txtCityWallet).text.toString())
    }

    @Test
    fun w6_theReferralCodeGoesBackToTheForm() {
        val wallet = openForm()
        // The referral link opens referredCodeDialog as a destination in the same navigation
        // graph.
        wallet.findViewById<View>(R.id.lblReferredCodeWallet).performClick()
        settle { screenOf(wallet) == "referredCodeDialog" }
        assertEquals("referredCodeDialog", screenOf(wallet))
        val submit = wallet.findViewById<Button>(R.id.submitButton)
        wallet.findViewById<EditText>(R.id.textInputEditTextCell).setText("ASE123")
        // A code without who gave it: not sent yet.
        assertFalse(submit.isEnabled)
        // Choosing the adviser option is what enables submit once a code has been typed.
        wallet.findViewById<View>(R.id.adviserRadio).performClick()
        assertTrue(submit.isEnabled)
        submit.performClick()
        // Submitting returns to the form and makes the referral row visible, holding the code that
        // was typed.
        settle { screenOf(wallet) == "personalInfoFragment" && wallet.findViewById<View>(R.id.lytReferredCodeWallet)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.lytReferredCodeWallet).visibility)
        assertEquals("ASE123", wallet.findViewById<TextView>(R.id.txtReferredCodeWallet).text.toString())
    }
}
