/*
 * Opens the wallet from the lobby under Robolectric and checks its first screens: the validating
 * query, the important-message dialog, the onboarding pages and the SMS code screen. The backend
 * is started once for the whole class. Tests that change a document's wallet status restore it in
 * a finally block, so the next test gets the default answer again. Screens are told apart by the
 * resource entry name of the wallet nav host's current destination, and dialogs by the latest
 * shown AlertDialog.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.wallet.activity.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.WalletState
import unnamed.SharedPreferenceUtils
import java.time.Duration

/**
 * W1, W2, W3, W19: the wallet's entry, from the lobby's wallet service as a user taps it,
 * against the backend stand-in's wallets.
 */
@RunWith(RobolectricTestRunner::class)
class WalletEntryJobsTest {

    /**
     * The backend starts once per class, not per test, so state changed by one test stays for the
     * next unless it is put back.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            AppDriver.backend()
        }
    }

    /** Lets a list lay out while waiting (the paused looper). */
    private fun settle(timeoutMs: Long = 3000, done: () -> Boolean) = AppDriver.settle(timeoutMs) {
        // Each poll moves the paused main looper 50 ms forward, so layout and posted work run
        // between checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun tapItem(list: RecyclerView, position: Int) = AppDriver.tapItem(list, position)

    /** Signed in as Ana, the lobby's "Billetera" service, then its "Mi billetera" option: the wallet. */
    private fun openWallet(): WalletActivity = AppDriver.openWallet()

    /**
     * The entry name of the destination id makes assertions read as screen names; it is null while
     * the graph has no current destination.
     */
    private fun screenOf(wallet: Activity): String? {
        val host = (wallet as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_wallet) as NavHostFragment
        return host.navController.currentDestination?.let { wallet.resources.getResourceEntryName(it.id) }
    }

    /**
     * The safe cast gives null when the latest dialog is not an AlertDialog, so the callers' waits
     * keep polling.
     */
    private fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    @Test
    fun w1_openingTheWalletChecksItAndShowsTheImportantMessage() {
        val wallet = openWallet()
        assertEquals("validateWalletQueryFragment", screenOf(wallet))
        // Ana already has a wallet (the stand-in answers 1006): the important message comes first.
        settle(5000) { wallet.walletResponseCode == 1006 && latestDialog()?.isShowing == true }
        assertEquals(1006, wallet.walletResponseCode)
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals(wallet.getString(R.string.text_wallet_important_message_with_wallet),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Showing the message also stores the messageWalletImportant flag as true.
        assertTrue(SharedPreferenceUtils.getPreferences(wallet).getBoolean("messageWalletImportant", false))
    }

    /** The important message's "Aceptar". */
    private fun acceptDialog() {
        settle(5000) { latestDialog()?.isShowing == true }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle(500)
    }

    @Test
    fun w2_aClientFitForAWalletSeesTheOnboardingThenTheSmsCode() {
        // Status 1001 for this document sends the flow to onboarding; without it, accepting the
        // message goes straight to the SMS code screen.
        WalletState.statusByDocument["1020304050"] = 1001
        try {
            val wallet = openWallet()
            acceptDialog()
            assertEquals("onBoardingFragment", screenOf(wallet))
            val text = wallet.findViewById<TextView>(R.id.descriptionText)
            val next = wallet.findViewById<View>(R.id.nextButton)
            settle { text.text.isNotEmpty() }
            assertEquals(wallet.getString(R.string.text_suggestion_functionality_1), text.text.toString())
            // The condition is always false, so each wait ends only by its timeout; the three taps
            // move from page one to page four.
            repeat(3) { next.performClick(); settle { false.also { AppDriver.settle(200) } } }
            assertEquals(wallet.getString(R.string.text_suggestion_functionality_4), text.text.toString())
            // Each "next" is logged with the page it was tapped on.
            val pages = com.google.firebase.analytics.FirebaseAnalytics.getInstance(wallet).events
                .mapNotNull { it.second?.getString("screen_name") }.filter { it.startsWith("onboarding :: ") }.takeLast(3)
            // takeLast(3) keeps only the latest three onboarding events, so events logged before
            // this test do not count.
            assertEquals(listOf(R.string.analytics_text_on_boarding_page_one, R.string.analytics_text_on_boarding_page_two,
                R.string.analytics_text_on_boarding_page_three).map { "onboarding :: " + wallet.getString(it) }, pages)
            next.performClick()
            settle { screenOf(wallet) == "OTPFragment" }
            assertEquals("OTPFragment", screenOf(wallet))
            // Finishing the onboarding stores shouldShowOnboarding as true in the "data"
            // preferences.
            assertTrue(wallet.getSharedPreferences("data", 0).getBoolean("shouldShowOnboarding", false))
        } finally {
            WalletState.statusByDocument.remove("1020304050")
        }
    }

    @Test
    fun w3_theSmsCodeIsCheckedAndAWrongOneIsRefused() {
        val wallet = openWallet()
        acceptDialog()
        assertEquals("OTPFragment", screenOf(wallet))
        // The profile's phone number is shown split into groups by spaces.
        settle { wallet.findViewById<TextView>(R.id.numberText).text.contains("300 123 45 67") }
        val pin = wallet.findViewById<EditText>(R.id.pinView)
        val verify = wallet.findViewById<View>(R.id.verifyButton)
        val error = wallet.findViewById<TextView>(R.id.errorText)
        // A wrong code: refused, and the screen says so.
        pin.setText("000000")
        verify.performClick()
        settle { error.visibility == View.VISIBLE }
        assertEquals(wallet.getString(R.string.text_wallet_otp_incorrect), error.text.toString())
        // The code sent: accepted, and the wallet's session (its countdown) starts.
        pin.setText(WalletState.otpCode)
        verify.performClick()
        // A countdown above zero is taken as the sign that the code was accepted and the session
        // started.
        settle(5000) { (wallet.viewModel.countdownSeconds.value ?: 0L) > 0L }
        assertTrue((wallet.viewModel.countdownSeconds.value ?: 0L) > 0L)
        // Ana has a wallet: its home, with her balance.
        settle(5000) { screenOf(wallet) == "walletLobbyFragment" && wallet.findViewById<TextView>(R.id.balanceText)?.text?.matches(Regex("\\$ [0-9.]+")) == true }
        assertEquals("walletLobbyFragment", screenOf(wallet))
        assertTrue(wallet.findViewById<TextView>(R.id.balanceText).text.matches(Regex("\\$ [0-9.]+")))
    }
}
