/*
 * Drives the wallet's money screens the way a user would. Each test opens the wallet through
 * AppDriver and moves the wallet's NavController to one option. It then types into and taps the
 * real views, waiting for each next fragment. Checks read both what the screens show and the
 * balances and payments in WalletState, so a screen that reports success while the backend is
 * unchanged fails, and so does the reverse. QR tests put a code in front of the camera through
 * CameraCodes, and noCode clears it after each test so a code cannot leak into the next one.
 */
package com.syverio.appcompania

import stubs.camera.CameraCodes
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.WalletState

/**
 * W8, W11–W17, W9, W10: the wallet's money screens, from the lobby's wallet service ("Billetera",
 * "Mi billetera") as a user taps, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class WalletMoneyJobsTest {

    /**
     * The same locked read as in the other wallet tests. The document is the signed-in user's.
     */
    private fun balanceOf(document: String): Double = synchronized(WalletState) {
        WalletState.wallets[document]!!.get("balance").asDouble
    }

    private fun tapItem(list: RecyclerView, position: Int) = AppDriver.tapItem(list, position)

    /** The wallet, opened from the lobby's wallet service: "Billetera", then "Mi billetera". */
    private fun openWallet(): FragmentActivity = AppDriver.openWallet().also { AppDriver.settle(1000) }

    /**
     * Finds the controller of the wallet's nav host, so tests can jump straight to a destination
     * instead of tapping the home's buttons.
     */
    private fun navController(wallet: FragmentActivity): NavController =
        Navigation.findNavController(wallet, R.id.nav_host_fragment_wallet)

    /** The screen the wallet shows. */
    private fun screen(wallet: FragmentActivity): Fragment? =
        (wallet.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_wallet) as NavHostFragment)
            .childFragmentManager.fragments.lastOrNull()

    /**
     * Reified so the is T check works at runtime. If the top fragment never becomes a T, the
     * assertion fails and names the fragment that is actually shown.
     */
    private inline fun <reified T : Fragment> waitFor(wallet: FragmentActivity): T {
        AppDriver.settle { screen(wallet) is T }
        val fragment = screen(wallet)
        assertTrue("screen: $fragment", fragment is T)
        return fragment as T
    }

    /**
     * Sets the text directly rather than sending key events, then gives watchers and observers 200
     * ms to react.
     */
    private fun type(view: View, text: String) {
        (view as EditText).setText(text)
        AppDriver.settle(200)
    }

    /**
     * performClick runs the listener at once. The 300 ms settle lets any navigation or request it
     * started go through.
     */
    private fun tap(view: View) {
        view.performClick()
        AppDriver.settle(300)
    }

    /** The texts of the dialog shown last. */
    private fun latestDialogText(): String {
        // Returns an empty string when no dialog has been shown, so callers can compare texts
        // without a null check.
        val dialog = ShadowDialog.getLatestDialog() ?: return ""
        val out = mutableListOf<String>()
        // A depth-first walk of the dialog's view tree that keeps every non-blank TextView text.
        // Button texts are included, since Button is a TextView.
        fun walk(view: View) {
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        dialog.window?.decorView?.let { walk(it) }
        return out.joinToString(" ")
    }

    /** Opens the wallet and goes to one of its home's options (the graph-level action its button takes). */
    private fun openOption(actionId: Int, args: android.os.Bundle? = null): FragmentActivity {
        // The action ids used here start from walletLobbyFragment. openWallet settles for 1000 ms
        // before this call, so the graph can reach that home first.
        val wallet = openWallet()
        navController(wallet).navigate(actionId, args)
        AppDriver.settle(500)
        return wallet
    }

    /** What the wallet's home gives the send screen: its quick amounts and the number's template. */
    private fun sendModel() = android.os.Bundle().apply {
        putSerializable("model", com.syverio.appcompania.models.wallet.WalletTextButtonSendMoneyModel("10000", "20000", "50000"))
    }

    @Test
    fun w13_movementsWithTheBalanceHiddenOrShown() {
        // The balance starts masked. Toggling the switch shows it with German grouping, and
        // toggling it again masks it.
        val wallet = openOption(R.id.action_walletLobbyFragment_to_walletMovementsFragment)
        val movements = waitFor<com.syverio.appcompania.views.wallet.fragment.movements.WalletMovementsFragment>(wallet)
        val view = movements.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rvMovements)
        AppDriver.settle { list.adapter!!.itemCount > 0 }
        // Casting the adapter to MovementsPage fails the test if the list uses any other adapter.
        assertTrue((list.adapter as unnamed.MovementsPage).items.any { it.descripcion == "Recarga en efectivo" })
        val balance = view.findViewById<TextView>(R.id.tvBalance)
        assertEquals("$ ***", balance.text.toString())
        tap(view.findViewById(R.id.switchShowBalance))
        // NumberFormat for Locale.GERMAN groups with dots. For example, a balance of 1234567.0
        // reads "$ 1.234.567".
        val shown = "$ " + (java.text.NumberFormat.getNumberInstance(java.util.Locale.GERMAN)).format(balanceOf("1020304050"))
        // Waits for this text because the balance may arrive after the tap's 300 ms settle.
        AppDriver.settle { balance.text.toString() == shown }
        assertEquals(shown, balance.text.toString())
        tap(view.findViewById(R.id.switchShowBalance))
        // No wait here: masking needs no data, so the masked text is expected as soon as the tap
        // settles.
        assertEquals("$ ***", balance.text.toString())
    }

    private fun cashout(amount: String): Pair<FragmentActivity, View> {
        // Passes CashoutType.CASHOUT under the key "type".
        val wallet = openOption(R.id.action_walletLobbyFragment_to_walletCashoutFragment,
            android.os.Bundle().apply { putSerializable("type", com.syverio.appcompania.models.wallet.CashoutType.CASHOUT) })
        val view = waitFor<com.syverio.appcompania.views.wallet.fragment.cashout.WalletCashoutFragment>(wallet).requireView()
        // Waits until the balance text is filled, so the amount is typed only after the screen has
        // loaded the wallet.
        AppDriver.settle { view.findViewById<TextView>(R.id.balanceText).text.isNotEmpty() }
        type(view.findViewById(R.id.amountInput), amount)
        tap(view.findViewById(R.id.actionButton))
        return wallet to view
    }

    @Test
    fun w14_cashOutGivesACodeForTheAmount() {
        val before = balanceOf("1020304050")
        // A cash-out of 20000 debits exactly that amount, and the result text shows it grouped as
        // 20.000.
        val (_, view) = cashout("20000")
        val result = view.findViewById<TextView>(R.id.resultText)
        AppDriver.settle { result.text.isNotEmpty() }
        assertTrue(result.text.toString(), result.text.contains("20.000"))
        assertEquals(before - 20000.0, balanceOf("1020304050"), 0.01)
    }

    @Test
    fun w14_aCashOutAboveTheBalanceIsRefused() {
        val before = balanceOf("1020304050")
        // An amount far above the balance shows "Saldo insuficiente" and leaves the result text
        // empty. The balance stays unchanged.
        val (_, view) = cashout("9000000")
        val error = view.findViewById<TextView>(R.id.errorText)
        AppDriver.settle { error.text.isNotEmpty() }
        assertEquals("Saldo insuficiente", error.text.toString())
        assertEquals("", view.findViewById<TextView>(R.id.resultText).text.toString())
        assertEquals(before, balanceOf("1020304050"), 0.01)
    }

    @Test
    fun w15_topUpInCashOrOnTheWeb() {
        // ivCloseButton2 starts GenericWebViewActivity carrying the navigateBackTo value in its
        // extras. ivCloseButton instead opens the cash top-up screen.
        val wallet = openOption(R.id.action_walletLobbyFragment_to_walletReloadBalanceFragment,
            android.os.Bundle().apply { putString("navigateBackTo", "https://appcompania.example/billetera/recargar") })
        val topUp = waitFor<com.syverio.appcompania.views.wallet.fragment.top_up_balance.WalletTopUpBalanceFragment>(wallet)
        tap(topUp.requireView().findViewById(R.id.ivCloseButton2))
        // nextStartedActivity is null if the tap started nothing, and the line below then fails.
        val web = shadowOf(wallet).nextStartedActivity
        assertEquals("com.syverio.appcompania.views.common.activities.GenericWebViewActivity", web.component!!.className)
        assertTrue(web.extras.toString(), web.extras.toString().contains("https://appcompania.example/billetera/recargar"))
        tap(topUp.requireView().findViewById(R.id.ivCloseButton))
        val cash = waitFor<com.syverio.appcompania.views.wallet.fragment.top_up_balance.WalletTopUpBalanceCashFragment>(wallet)
        tap(cash.requireView().findViewById(R.id.btnNextStep))
        waitFor<com.syverio.appcompania.views.wallet.fragment.cashout.WalletCashoutFragment>(wallet)
        // The cash path reaches the WalletCashoutFragment class at the digitPinExitoCashFragment
        // destination, so the destination id is checked as well as the fragment type.
        assertEquals(R.id.digitPinExitoCashFragment, navController(wallet).currentDestination?.id)
    }

    @Test
    fun w16_helpListsTheVisibleQuestions() {
        val wallet = openOption(R.id.action_walletLobbyFragment_to_walletHelpFragment)
        val help = waitFor<com.syverio.appcompania.views.wallet.fragment.help_center.WalletHelpFragment>(wallet)
        val list = help.requireView().findViewById<RecyclerView>(R.id.helpRecyclerView)
        AppDriver.settle { list.adapter!!.itemCount > 0 }
        // Exactly three questions are expected. Tapping the second one starts a page whose extras
        // hold the help path for sending.
        assertEquals(3, list.adapter!!.itemCount)
        tapItem(list, 1)
        val page = shadowOf(wallet).nextStartedActivity
        assertTrue(page.extras.toString(), page.extras.toString().contains("billetera/ayuda/enviar"))
    }

    @Test
    fun w17_howItWorksEndsWithUnderstood() {
        val wallet = openOption(R.id.action_walletLobbyFragment_to_walletStartFragment)
        val how = waitFor<com.syverio.appcompania.views.wallet.fragment.how.WalletHowFragment>(wallet)
        // The how-it-works title must be among the texts on screen. The action button then
        // finishes the wallet activity.
        assertTrue(AppDriver.texts(wallet).contains(wallet.getString(R.string.text_wallet_title_how)))
        tap(how.requireView().findViewById(R.id.actionButton))
        assertTrue(wallet.isFinishing)
    }

    /**
     * The QR text that getQRInfo answers with the merchant "Tienda Centro", the same text
     * WalletJobsTest pays.
     */
    private val qrText = "0002010102115802CO5915TIENDA CENTRO6006BOGOTA"

    /** The QR reader, opened with [code] in front of the camera (the camera stand-in, stubs.camera.CameraCodes). */
    private fun scan(code: String): FragmentActivity {
        // Granted on the application before the reader opens, so the camera can start without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        val wallet = openOption(R.id.action_walletLobbyFragment_to_walletQrPaymentNavigation)
        // The code is shown only after navigation, once the reader is in place, and the 500 ms
        // settle gives the reader time to pick it up.
        CameraCodes.show(code)
        AppDriver.settle(500)
        return wallet
    }

    @After
    fun noCode() {
        CameraCodes.clear()
    }

    @Test
    fun w11_payByQr() {
        // Scanning the known QR leads to a confirmation screen that names the merchant. Paying
        // lands on the success screen and takes exactly 42000 from the balance.
        val before = balanceOf("1020304050")
        val wallet = scan(qrText)
        val summary = waitFor<com.syverio.appcompania.views.wallet.fragment.qr.WalletQRConfirmationFragment>(wallet)
        AppDriver.settle(300)
        assertTrue(AppDriver.texts(wallet).toString(), AppDriver.texts(wallet).contains("Tienda Centro"))
        tap(summary.requireView().findViewById(R.id.payButton))
        waitFor<com.syverio.appcompania.views.wallet.fragment.qr.WalletQRSuccessfulPaymentFragment>(wallet)
        assertEquals(before - 42000.0, balanceOf("1020304050"), 0.01)
    }

    @Test
    fun w11_anUnknownQrIsNotPaid() {
        val before = balanceOf("1020304050")
        val wallet = scan("QR-DESCONOCIDO")
        // A fixed 2000 ms wait, since there is no screen change to wait for. The reader must still
        // be shown afterwards, and the balance must be unchanged.
        AppDriver.settle(2000)
        assertTrue("screen: ${screen(wallet)}", screen(wallet) is com.syverio.appcompania.views.wallet.fragment.qr.WalletQRCodeReaderFragment)
        assertEquals(before, balanceOf("1020304050"), 0.01)
    }

    @Test
    fun w12_annulAQrPayment() {
        val before = balanceOf("1020304050")
        val wallet = scan(qrText)
        val summary = waitFor<com.syverio.appcompania.views.wallet.fragment.qr.WalletQRConfirmationFragment>(wallet)
        tap(summary.requireView().findViewById(R.id.payButton))
        waitFor<com.syverio.appcompania.views.wallet.fragment.qr.WalletQRSuccessfulPaymentFragment>(wallet)
        // The last key of WalletState.payments is taken as this payment's receipt. Gson then reads
        // the stored JSON into the app's PaymentInfo.
        val receipt = synchronized(WalletState) { WalletState.payments.keys.last() }
        val paid = com.google.gson.Gson().fromJson(synchronized(WalletState) { WalletState.payments[receipt].toString() },
            com.syverio.appcompania.models.wallet.PaymentInfo::class.java)
        // Goes straight to the annulment confirmation. Its ConfirmationArgs are built from the QR
        // info held by the confirmation screen's view model and from the stored payment.
        navController(wallet).navigate(R.id.action_walletQRSuccessfulPaymentFragment_to_walletQRConfirmationAnnulationFragment,
            unnamed.ConfirmationArgs(summary.viewModel.qrInfo, paid).toBundle())
        val annul = waitFor<com.syverio.appcompania.views.wallet.fragment.qr.WalletQRConfirmationAnnulationFragment>(wallet)
        // Confirming the annulment must restore the balance and set estadoTransaccion of the
        // stored payment to ANULADA.
        tap(annul.requireView().findViewById(R.id.cancelButton))
        waitFor<com.syverio.appcompania.views.wallet.fragment.qr.WalletQRSuccessfulAnnulationFragment>(wallet)
        assertEquals(before, balanceOf("1020304050"), 0.01)
        assertEquals("ANULADA", synchronized(WalletState) { WalletState.payments[receipt]!!.get("estadoTransaccion").asString })
    }
}
