package com.syverio.appcompania

import android.content.DialogInterface
import android.content.Intent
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
import stubs.backend.WalletHomeState
import stubs.backend.WalletState
import unnamed.CurrencyUtils
import java.time.Duration

/**
 * W7, W18, W19: the wallet's home, the update-data screen and the validating screen, from the
 * lobby's wallet service ("Billetera", then "Mi billetera") as a user taps, against the backend
 * stand-in (the wallet, its balance and last connection) and the Firestore stand-in (the home's
 * options).
 */
@RunWith(RobolectricTestRunner::class)
class WalletHomeJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            AppDriver.backend()
        }
    }

    /** Lets a list lay out while waiting (the paused looper). */
    private fun settle(timeoutMs: Long = 3000, done: () -> Boolean) = AppDriver.settle(timeoutMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun tapItem(list: RecyclerView, position: Int) = AppDriver.tapItem(list, position)

    /** Signed in as Ana, the lobby's "Billetera" service, then its "Mi billetera" option: the wallet. */
    private fun openWallet(): WalletActivity = AppDriver.openWallet()

    private fun screenOf(wallet: FragmentActivity): String? {
        val host = wallet.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_wallet) as NavHostFragment
        return host.navController.currentDestination?.let { wallet.resources.getResourceEntryName(it.id) }
    }

    private fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /** The important message's "Aceptar". */
    private fun acceptDialog() {
        settle(5000) { latestDialog()?.isShowing == true && latestDialog()?.getButton(DialogInterface.BUTTON_POSITIVE) != null }
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.settle(500)
    }

    private fun balanceOf(document: String): Double = synchronized(WalletState) {
        WalletState.wallets[document]!!.get("balance").asDouble
    }

    @Test
    fun w7_aRightSmsCodeLandsOnTheWalletHomeWhoseOptionsOpenTheirScreens() {
        val wallet = openWallet()
        acceptDialog()
        settle { wallet.findViewById<TextView>(R.id.numberText)?.text?.contains("300 123 45 67") == true }
        wallet.findViewById<EditText>(R.id.pinView).setText(WalletState.otpCode)
        wallet.findViewById<View>(R.id.verifyButton).performClick()
        settle(5000) { screenOf(wallet) == "walletLobbyFragment" }
        assertEquals("walletLobbyFragment", screenOf(wallet))
        // The balance and the last connection, from the wallet service.
        val balance = wallet.findViewById<TextView>(R.id.balanceText)
        val lastConnection = wallet.findViewById<TextView>(R.id.lastConnectionText)
        val shown = "$ " + CurrencyUtils.getFormattedAmount(balanceOf("1020304050").toString())
        settle(5000) { balance.text.toString() == shown && lastConnection.text.isNotEmpty() }
        assertEquals(shown, balance.text.toString())
        assertEquals(View.VISIBLE, wallet.findViewById<View>(R.id.balanceGroup).visibility)
        assertEquals("Última conexión: 15/12/2026 08:30", lastConnection.text.toString())
        assertEquals(wallet.getString(R.string.text_wallet_lobby_last_connection, "15/12/2026", "08:30"),
            wallet.elapsedRealtime?.let { wallet.getString(R.string.text_wallet_lobby_last_connection, it.date, it.hour) })
        // The options (the hidden one left out); "Ayuda" opens the help center.
        val options = wallet.findViewById<RecyclerView>(R.id.optionsList)
        settle { options.adapter!!.itemCount > 0 }
        val adapter = options.adapter as unnamed.WalletAdapter
        assertEquals(listOf("Recargar", "Retirar plata", "Ayuda", "Línea de atención"), adapter.items.value!!.map { it!!.item.title })
        tapItem(options, 2)
        settle { screenOf(wallet) == "walletHelpFragment" }
        assertEquals("walletHelpFragment", screenOf(wallet))
        // Back on the home, "Ver historial" opens the movements.
        wallet.onBackPressedDispatcher.onBackPressed()
        settle { screenOf(wallet) == "walletLobbyFragment" }
        settle { wallet.findViewById<View>(R.id.historyButton) != null }
        wallet.findViewById<View>(R.id.historyButton).performClick()
        settle { screenOf(wallet) == "navigationWalletMovements" }
        assertEquals("navigationWalletMovements", screenOf(wallet))
        // Back on the home, the user turns the toggle off (the wallet is forgotten here) and on
        // again, which opens the wallet's start.
        wallet.onBackPressedDispatcher.onBackPressed()
        settle { screenOf(wallet) == "walletLobbyFragment" && wallet.findViewById<View>(R.id.toggle) != null }
        val toggle = wallet.findViewById<android.widget.CompoundButton>(R.id.toggle)
        fun touch() = listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP).forEach {
            toggle.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, it, 1f, 1f, 0)); AppDriver.settle(100)
        }
        assertTrue(toggle.isChecked)
        touch()
        settle { !toggle.isChecked }
        touch()
        settle { screenOf(wallet) == "walletHowFragment" }
        assertEquals("walletHowFragment", screenOf(wallet))
    }

    @Test
    fun w7_whenTheWalletServiceFailsOnTheHomeTheBalanceStaysMasked() {
        val wallet = openWallet()
        acceptDialog()
        settle { wallet.findViewById<TextView>(R.id.numberText)?.text?.contains("300 123 45 67") == true }
        wallet.findViewById<EditText>(R.id.pinView).setText(WalletState.otpCode)
        wallet.findViewById<View>(R.id.verifyButton).performClick()
        // The wallet service fails from now on: the home's wallet queries are refused.
        WalletHomeState.queryDown = true
        try {
            settle(5000) { screenOf(wallet) == "walletLobbyFragment" }
            assertEquals("walletLobbyFragment", screenOf(wallet))
            val masked = wallet.findViewById<View>(R.id.maskedBalanceView)
            settle(5000) { masked.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, masked.visibility)
            assertEquals(View.GONE, wallet.findViewById<View>(R.id.balanceGroup).visibility)
            assertEquals("", wallet.findViewById<TextView>(R.id.balanceText).text.toString())
        } finally {
            WalletHomeState.queryDown = false
        }
    }

    @Test
    fun w18_aClientWhoseDataMustBeUpdatedIsToldToCallSupport() {
        WalletState.statusByDocument["1020304050"] = 1004
        try {
            val wallet = openWallet()
            acceptDialog()
            settle { screenOf(wallet) == "walletUpdateProfileFragment" }
            assertEquals("walletUpdateProfileFragment", screenOf(wallet))
            // The profile's phone, by its last four digits.
            val description = wallet.findViewById<TextView>(R.id.description)
            assertTrue(description.text.toString(), description.text.contains("4567"))
            val cellPhone = wallet.findViewById<TextView>(R.id.cellPhone)
            cellPhone.performClick()
            val dial = shadowOf(wallet).nextStartedActivity
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:" + cellPhone.text, dial.data.toString())
            // Calling leaves the wallet.
            assertTrue(wallet.isFinishing)
        } finally {
            WalletState.statusByDocument.remove("1020304050")
        }
    }

    @Test
    fun w19_theWalletOpensOnTheValidatingScreenWhileItIsChecked() {
        val wallet = openWallet()
        // The graph's first screen, with the loading dialog, until the wallet service answers.
        assertEquals("validateWalletQueryFragment", screenOf(wallet))
        assertEquals(wallet.getString(R.string.text_wallet_validating), wallet.findViewById<TextView>(R.id.validationText).text.toString())
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // The answer (Ana has a wallet): the important message comes.
        settle(5000) { latestDialog()?.isShowing == true && latestDialog() !== loading }
        assertEquals(wallet.getString(R.string.text_wallet_important_message_with_wallet),
            latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
