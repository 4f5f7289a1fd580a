/*
 * Drives the account-linking flow of PuntosColombiaDialog by reading and acting on its Compose
 * semantics tree rather than on views. nodes walks every RootForTest under the dialog's window,
 * texts collects their Text properties, and tap and typeCode run a node's OnClick or SetText
 * action and then let the app settle. open shows the dialog over the signed-in lobby and waits
 * until the link fragment exists and its channels are drawn; it then hands back that fragment's
 * NewPcoViewModel so the tests can read state directly. Each test requests a code on one channel
 * and then checks both the screen and the shared PcoState after a right or a wrong code.
 */
package com.syverio.appcompania

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.syverio.appcompania.models.puntoscolombia.BalanceNewPco
import com.syverio.appcompania.viewmodels.puntoscolombia.NewPcoViewModel
import com.syverio.appcompania.views.newpco.fragments.LinkAccountWithPuntosColombiaFragment
import com.syverio.appcompania.views.newpco.utilities.PuntosColombiaDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.PcoState
import unnamed.UiState

/**
 * Pc2: linking the account with Puntos Colombia by a code. No first-commit line opens
 * PuntosColombiaDialog, so the test opens it over the signed-in lobby; the rest goes through the
 * Compose screen's own click and text actions (its semantics).
 */
@RunWith(RobolectricTestRunner::class)
class PcoLinkJobsTest {

    /**
     * Pairs the shown dialog with the view model of its link fragment.
     */
    private class Opened(val dialog: PuntosColombiaDialog, val viewModel: NewPcoViewModel) {
        /**
         * Read fresh on every access, so once the dialog is dismissed any use fails on the null
         * assertions.
         */
        val root: View get() = dialog.dialog!!.window!!.decorView
    }

    /**
     * Gathers every semantics node from every Compose root found below the given view.
     */
    private fun nodes(view: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        // Adds each node before its children, so out holds the tree depth-first in pre-order.
        fun node(n: SemanticsNode) { out.add(n); n.children.forEach(::node) }
        fun walk(v: View) {
            // The unmerged tree keeps each text and action on its own node instead of folding it
            // into a clickable parent. A Compose view is also checked as a ViewGroup, so the walk
            // goes on into its child views.
            if (v is RootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /**
     * A node can carry several text pieces and each becomes its own entry; nodes with no Text
     * property add nothing.
     */
    private fun texts(view: View): List<String> =
        nodes(view).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /**
     * Clicks the first node in tree order whose text equals the given one exactly. The !! fails
     * the test if that node has no click action. The 300 ms settle lets recomposition and any work
     * started by the click run.
     */
    private fun tap(opened: Opened, text: String) {
        val node = nodes(opened.root).first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        AppDriver.settle(300)
    }

    /**
     * Sets the whole text of the first editable node at once, so the screen is taken to show a
     * single code field.
     */
    private fun typeCode(opened: Opened, code: String) {
        nodes(opened.root).first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(code))
        AppDriver.settle(300)
    }

    /** The signed-in lobby with the Puntos Colombia dialog over it, once its channels are shown. */
    private fun open(): Opened {
        // The dialog is shown on the lobby fragment's child manager, which puts it over the
        // signed-in lobby.
        val home = AppDriver.launchSignedIn()
        val dialog = PuntosColombiaDialog()
        dialog.show(AppDriver.lobby(home).childFragmentManager, "pco")
        // Assigned inside the settle lambda because the nested nav host and its fragment appear
        // only after the dialog's own fragment transactions have run.
        var link: LinkAccountWithPuntosColombiaFragment? = null
        AppDriver.settle(8000) {
            link = (dialog.childFragmentManager.findFragmentById(R.id.pco_dialog_nav_host) as? NavHostFragment)
                ?.childFragmentManager?.fragments?.firstOrNull { it is LinkAccountWithPuntosColombiaFragment } as? LinkAccountWithPuntosColombiaFragment
            // Waiting for this channel label means the membership data has loaded, not only that
            // the fragment exists.
            link != null && "Mensaje de texto al 300****567" in texts(dialog.dialog!!.window!!.decorView)
        }
        // ViewModelProvider on the same fragment returns the instance the screen uses, so the
        // tests see its live state.
        return Opened(dialog, ViewModelProvider(link!!)[NewPcoViewModel::class.java])
    }

    /** The code goes to the phone the membership holds; typed right, it links the account and shows its points. */
    @Test
    fun pc2_codeSentToChosenChannelAndTypedRightLinksTheAccount() {
        val opened = open()
        assertTrue(texts(opened.root).containsAll(listOf(
            "Vincula tu cuenta Puntos Colombia y acumula puntos en cada compra", "Documento: C.C 1020304050", "Correo a an***@correo.co")))
        tap(opened, "Mensaje de texto al 300****567")
        AppDriver.settle(5000) { opened.viewModel.uiState.value is UiState.OtpRequested }
        // lastAddress records where the service sent the code: the full number behind the masked
        // label.
        assertEquals("3001234567", PcoState.lastAddress)
        assertTrue("Escribe el código que enviamos a 300****567" in texts(opened.root))
        assertTrue(opened.viewModel.isTimerRunning.value)

        // The code typed is the one the service last issued, so it always matches.
        typeCode(opened, PcoState.lastOtp!!)
        AppDriver.settle(8000) { "1250 puntos" in texts(opened.root) }
        assertEquals("1250", (opened.viewModel.balance.value as BalanceNewPco).pointsAmount)
        assertTrue(texts(opened.root).containsAll(listOf("¡Tu cuenta quedó vinculada!", "1250 puntos")))
        assertTrue("1020304050" in PcoState.linked)
    }

    /** A wrong code is refused: the attempt is counted on the channel, the field is cleared and the error shown. */
    @Test
    fun pc2_wrongCodeCountsAFailedAttemptAndShowsTheError() {
        val opened = open()
        tap(opened, "Correo a an***@correo.co")
        AppDriver.settle(5000) { opened.viewModel.uiState.value is UiState.OtpRequested }
        assertEquals("ana@correo.co", PcoState.lastAddress)
        // OtpRequested carries the chosen channel. Keeping the reference lets the test watch that
        // channel's attempt counter after the wrong code.
        val channel = (opened.viewModel.uiState.value as UiState.OtpRequested).type
        assertEquals(1, channel.roundAttempts)

        // Picks a code that surely differs from the issued one: if the issued code is 000000,
        // 111111 is typed instead.
        typeCode(opened, if (PcoState.lastOtp == "000000") "111111" else "000000")
        AppDriver.settle(5000) { opened.viewModel.otpState.value.isError && "El código no es correcto. Intenta de nuevo." in texts(opened.root) }
        assertTrue("El código no es correcto. Intenta de nuevo." in texts(opened.root))
        // The refused check raises the same counter from 1 to 2.
        assertEquals(2, channel.roundAttempts)
        // The field is emptied and no balance is loaded, while the issued code stays on record for
        // another try.
        assertEquals("", opened.viewModel.otpInput.value)
        assertEquals(null, opened.viewModel.balance.value)
        assertFalse(PcoState.lastOtp == null)
    }
}
