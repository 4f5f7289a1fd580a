package com.syverio.appcompania

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.wallet.fragment.send.WalletSendCompletedFragment
import com.syverio.appcompania.views.wallet.fragment.send.WalletSendConfirmFragment
import com.syverio.appcompania.views.wallet.fragment.send.WalletSendFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.WalletState

/**
 * W8, W9, W10: send money to another wallet by phone number, the number picked from the phone's
 * contacts, and the receipt shared by WhatsApp; from the lobby's wallet service ("Billetera",
 * "Mi billetera") as a user taps, against the backend stand-in (Ana sends to Luis, 3109876543).
 */
@RunWith(RobolectricTestRunner::class)
class WalletSendJobsTest {

    /**
     * Reads while holding the WalletState lock, so the read does not interleave with other code
     * that locks the same object; the !! fails the test if the document has no wallet.
     */
    private fun balanceOf(document: String): Double = synchronized(WalletState) {
        WalletState.wallets[document]!!.get("balance").asDouble
    }

    private fun tapItem(list: RecyclerView, position: Int) = AppDriver.tapItem(list, position)

    /** The wallet, opened from the lobby's wallet service: "Billetera", then "Mi billetera". */
    private fun openWallet(): FragmentActivity = AppDriver.openWallet().also { AppDriver.settle(1000) }

    /** The wallet opened at its home's "send money" (the graph-level action its button takes, with the home's quick amounts). */
    private fun openSend(): Pair<FragmentActivity, WalletSendFragment> {
        val wallet = openWallet()
        // Navigates by the graph action rather than by tapping the home's button; the bundle's
        // model carries the three quick amounts as strings, here "10000", "20000" and "50000".
        Navigation.findNavController(wallet, R.id.nav_host_fragment_wallet).navigate(
            R.id.action_walletLobbyFragment_to_walletSendMoneyFragment,
            android.os.Bundle().apply {
                putSerializable("model", com.syverio.appcompania.models.wallet.WalletTextButtonSendMoneyModel("10000", "20000", "50000"))
            })
        AppDriver.settle(500)
        // settle(500) lets the navigation run first; waitFor then polls until the nav host's top
        // fragment is the send screen.
        return wallet to waitFor(wallet)
    }

    /**
     * The shown screen is the nav host's last child fragment, or null when it has none yet.
     */
    private fun screen(wallet: FragmentActivity): Fragment? =
        (wallet.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_wallet) as NavHostFragment)
            .childFragmentManager.fragments.lastOrNull()

    /**
     * Reified so the is T check works at run time; the assert names the actual fragment when
     * settle stops before the wanted screen appears.
     */
    private inline fun <reified T : Fragment> waitFor(wallet: FragmentActivity): T {
        AppDriver.settle { screen(wallet) is T }
        val fragment = screen(wallet)
        assertTrue("screen: $fragment", fragment is T)
        return fragment as T
    }

    private fun type(view: View, text: String) {
        (view as EditText).setText(text)
        AppDriver.settle(200)
    }

    private fun tap(view: View) {
        view.performClick()
        AppDriver.settle(300)
    }

    private fun latestDialogText(): String {
        // No dialog shown gives an empty string, so a contains check on it is false.
        val dialog = ShadowDialog.getLatestDialog() ?: return ""
        val out = mutableListOf<String>()
        // Depth-first walk of the dialog's views: every TextView with non-blank text, buttons
        // included since Button extends TextView, in tree order and joined by spaces.
        fun walk(view: View) {
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        dialog.window?.decorView?.let { walk(it) }
        return out.joinToString(" ")
    }

    /** Types the number and the amount on the send screen, taps "Enviar" and then the summary's "Enviar plata". */
    private fun send(wallet: FragmentActivity, send: WalletSendFragment, amount: String): WalletSendConfirmFragment {
        type(send.requireView().findViewById(R.id.numberEdit), "3109876543")
        type(send.requireView().findViewById(R.id.amountInput), amount)
        // The amount field shows what was typed with a leading dollar sign, e.g. "20000" reads
        // "$20000".
        assertEquals("\$$amount", send.requireView().findViewById<EditText>(R.id.amountInput).text.toString())
        tap(send.requireView().findViewById(R.id.withdrawButton))
        val confirm = waitFor<WalletSendConfirmFragment>(wallet)
        // The confirm screen groups the ten digits 3-3-2-2: 3109876543 becomes "310 987 65 43".
        assertEquals("310 987 65 43", confirm.requireView().findViewById<TextView>(R.id.phoneNumber).text.toString())
        // btnWhatsApp is the summary's "Enviar plata" button, despite its id.
        tap(confirm.requireView().findViewById(R.id.btnWhatsApp))
        return confirm
    }

    @Test
    fun w8_sendMoneyByPhoneWithSummaryAndReceipt() {
        val (wallet, sendScreen) = openSend()
        // Both balances are read before sending, so the checks hold whatever earlier tests left in
        // WalletState.
        val before = balanceOf("1020304050")
        val luis = balanceOf("79888777")
        send(wallet, sendScreen, "20000")
        waitFor<WalletSendCompletedFragment>(wallet)
        AppDriver.settle(300)
        // Delta 0.01 absorbs floating-point error; the sender loses exactly 20000 and the receiver
        // gains it.
        assertEquals(before - 20000.0, balanceOf("1020304050"), 0.01)
        assertEquals(luis + 20000.0, balanceOf("79888777"), 0.01)
        val texts = AppDriver.texts(wallet)
        // The receipt shows the amount with a dot as thousands separator, 20000 as "20.000".
        assertTrue(texts.toString(), texts.contains("Luis Pérez") && texts.contains("310 987 65 43") && texts.contains("20.000"))
    }

    @Test
    fun w8_anAmountAboveTheBalanceIsRefused() {
        val (wallet, sendScreen) = openSend()
        val before = balanceOf("1020304050")
        // 9000000 is taken to be above the sender's balance, so the send is refused.
        send(wallet, sendScreen, "9000000")
        // Waits until the refusal dialog's text appears; the asserts then show the screen stays on
        // confirm and the balance is unchanged.
        AppDriver.settle { latestDialogText().contains("Saldo insuficiente") }
        assertTrue(latestDialogText(), latestDialogText().contains("Saldo insuficiente"))
        assertTrue("screen: ${screen(wallet)}", screen(wallet) is WalletSendConfirmFragment)
        assertEquals(before, balanceOf("1020304050"), 0.01)
    }

    /** The phone's contacts: the row the contacts app gives back for the contact picked. */
    class PhoneContacts : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query returns the same single row, whatever the uri, projection or selection.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER))
                .apply { addRow(arrayOf("Luis Pérez", "+57 310 987 6543")) }
        override fun getType(uri: Uri) = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    }

    @Test
    fun w9_aContactPickedFillsTheNumber() {
        // Registered under ContactsContract.AUTHORITY, so the app's contacts queries reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        val (wallet, sendScreen) = openSend()
        // Tapping the number's layout first asks for READ_CONTACTS.
        tap(sendScreen.requireView().findViewById(R.id.numberLayout))
        // The system asks for the contacts; the user allows it.
        val asked = shadowOf(wallet).lastRequestedPermission
        assertEquals(android.Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        // The permission is granted on the shadow application, and the result is then passed to
        // the activity by hand.
        wallet.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(wallet).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.type)
        // The contact pick is started with request code 54321, and the result below is returned
        // under that code.
        assertEquals(54321, pick.requestCode)
        // The contacts app gives back the contact picked.
        shadowOf(wallet).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")))
        AppDriver.settle(300)
        // The contact's "+57 310 987 6543" lands as "3109876543": the country code and the spaces
        // are dropped.
        assertEquals("3109876543", sendScreen.requireView().findViewById<EditText>(R.id.numberEdit).text.toString())
    }

    @Test
    fun w10_theReceiptIsSharedByWhatsApp() {
        // An activity of the com.whatsapp package that accepts ACTION_SEND of text/plain, so the
        // share intent resolves to it.
        val whatsApp = ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(whatsApp)
            addIntentFilterForActivity(whatsApp, IntentFilter(Intent.ACTION_SEND).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("text/plain")
            })
        }
        val (wallet, sendScreen) = openSend()
        send(wallet, sendScreen, "10000")
        val receipt = waitFor<WalletSendCompletedFragment>(wallet)
        // Drains the activities started so far, so the next started activity read is the share.
        while (shadowOf(wallet).nextStartedActivity != null) Unit
        tap(receipt.requireView().findViewById(R.id.shareButton))
        val shared = shadowOf(wallet).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals("com.whatsapp", shared.`package`)
        // A missing EXTRA_TEXT becomes an empty string, and the assert then fails with that empty
        // text as its message.
        val text = shared.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
        assertTrue(text, text.contains("10.000") && text.contains("Luis Pérez") && text.contains("310 987 65 43"))
    }
}
