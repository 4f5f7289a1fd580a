/*
 * Drives the SOAT service under Robolectric from the lobby's "Servicios" section. It checks the
 * call and chat intents, a consultation by document and plate, the list of saved consultations
 * with swipe-to-delete, the certificate image, and the purchase page in a web view. Saved
 * consultations are kept as a Gson JSON array under the "soatItems" preference key. openSoat can
 * seed that key before launch and savedItems reads it back, so tests check persistence directly.
 * Each screen change is confirmed through the lobby nav host's NavController destination id, and
 * the recorded "getsoat" requests show what the consult form sent.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.gson.Gson
import com.syverio.appcompania.models.soat.SoatItem
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SharedPreferenceUtils

/** So1–So5: the SOAT service, from the lobby. */
@RunWith(RobolectricTestRunner::class)
class SoatJobsTest {

    /**
     * The getter reads the application on every access, so it always belongs to the running test's
     * environment.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun nav(home: Activity): NavController =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    /**
     * Filters under the list's monitor and returns a copy in recorded order, so last() is the
     * newest call to the endpoint.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /**
     * The assertion turns a missing entry, where indexOfFirst gives -1, into an immediate failure
     * instead of a wait for a holder that never appears. The list is then scrolled, and the click
     * waits until that position's holder is bound.
     */
    private fun tapIn(list: RecyclerView, position: Int) {
        assertTrue(position >= 0)
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** Lobby > "Servicios" > "SOAT": the SOAT lobby. */
    private fun openSoat(saved: List<SoatItem> = emptyList()): Activity {
        // commit writes synchronously, so the seeded items are stored before the app launches and
        // reads them. An empty list writes nothing.
        if (saved.isNotEmpty()) SharedPreferenceUtils.getPreferences(context).edit().putString("soatItems", Gson().toJson(saved)).commit()
        val home = AppDriver.launchSignedIn()
        val lobby: LobbyFragment = AppDriver.lobby(home)
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        // The first tap opens the "Servicios" section of the service bar. The second taps "SOAT"
        // in that section's services list, whose adapter is a different one.
        tapIn(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        tapIn(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, lobby.storeServicesAdapter.items.indexOfFirst { it.name == "SOAT" })
        AppDriver.settle { nav(home).currentDestination?.id == R.id.soatLobbyFragment }
        AppDriver.settle(300)
        return home
    }

    /**
     * Sets the text directly, without key events, then settles 100 so the screen can react, for
     * example by changing the search button's enabled state checked in so2.
     */
    private fun type(home: Activity, id: Int, text: String) {
        home.findViewById<android.widget.EditText>(id).setText(text)
        AppDriver.settle(100)
    }

    /** SOAT lobby > consult: document 1020304050 and the plate; "Consultar", then "Guardar y ver". */
    private fun consult(home: Activity, plate: String): Boolean {
        // Returns true only when the search button ends up reading "Guardar y ver". The wait ends
        // once the button no longer reads "Consultando…" and a getsoat request exists. Any other
        // final text, as for a plate that is not found, returns false before anything is saved. A
        // second tap on the same button saves the consultation and moves to the list.
        home.findViewById<View>(R.id.consultButton).performClick()
        AppDriver.settle { nav(home).currentDestination?.id == R.id.consultSoatFragment }
        AppDriver.settle(300)
        type(home, R.id.documentNumberInput, "1020304050")
        type(home, R.id.plateInput, plate)
        val search = home.findViewById<android.widget.Button>(R.id.searchButton)
        // With the ten-digit document and this plate the button must be enabled. so2 shows that a
        // three-character plate disables it.
        assertTrue(search.isEnabled)
        search.performClick()
        AppDriver.settle { search.text.toString() != "Consultando…" && requests("getsoat").isNotEmpty() }
        AppDriver.settle(300)
        if (search.text.toString() != "Guardar y ver") return false
        search.performClick()
        AppDriver.settle { nav(home).currentDestination?.id == R.id.soatListFragment }
        return true
    }

    /**
     * A missing key gives an empty list. Otherwise the items come back in stored order.
     */
    private fun savedItems(): List<SoatItem> =
        SharedPreferenceUtils.getPreferences(context).getString("soatItems", null)
            ?.let { Gson().fromJson(it, Array<SoatItem>::class.java).toList() }.orEmpty()

    @Test
    fun so1_lobbyCallsAndWritesOnWhatsApp() {
        val home = openSoat()
        AppDriver.screenshot(home, java.io.File("target/soat-lobby.png"))
        home.findViewById<View>(R.id.callButton).performClick()
        AppDriver.settle(300)
        // nextStartedActivity takes the oldest started intent off Robolectric's queue, so the dial
        // intent is read first and the chat link second.
        val dial = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:6014857000", dial.data.toString())
        home.findViewById<View>(R.id.whatsappButton).performClick()
        AppDriver.settle(300)
        assertEquals("https://wa.me/573001234567", shadowOf(home).nextStartedActivity.data.toString())
        // With nothing saved, the consult button opens the consult form. When saved items exist,
        // it goes to the saved list instead, as the so3 and so4 tests show.
        home.findViewById<View>(R.id.consultButton).performClick()
        AppDriver.settle(300)
        assertEquals(R.id.consultSoatFragment, nav(home).currentDestination?.id)
    }

    @Test
    fun so2_consultByDocumentAndPlate() {
        // The lowercase plate is sent and saved in upper case, the document type is sent as "CC",
        // and the list label uses the singular for one item.
        val home = openSoat()
        assertTrue(consult(home, "abc123"))
        val sent = requests("getsoat").last().json()
        assertEquals("CC", sent.get("documentType").asString)
        assertEquals("ABC123", sent.get("plate").asString)
        assertEquals("ABC123", savedItems().single().license)
        assertTrue(AppDriver.texts(home).contains("1 consulta guardada"))
    }

    @Test
    fun so2_wrongPlateOrShortPlateIsNotSaved() {
        val home = openSoat()
        assertFalse(consult(home, "XYZ999"))
        assertTrue(AppDriver.texts(home).contains("No encontramos un SOAT con esos datos"))
        assertTrue(savedItems().isEmpty())
        // A three-character plate leaves the search button disabled.
        type(home, R.id.plateInput, "AB1")
        assertFalse(home.findViewById<View>(R.id.searchButton).isEnabled)
    }

    @Test
    fun so3_certificateImageOfASavedConsultation() {
        val home = openSoat()
        assertTrue(consult(home, "ABC123"))
        // Position 0 is the consultation just saved by consult. The check on the decoded bitmap's
        // 480-pixel width shows the certificate image was actually drawn.
        tapIn(home.findViewById(R.id.recyclerViewSoatConsultation), 0)
        AppDriver.settle { nav(home).currentDestination?.id == R.id.soatImageFragment }
        AppDriver.settle(300)
        val image = home.findViewById<ImageView>(R.id.imageViewSoatImage)
        assertEquals(480, (image.drawable as BitmapDrawable).bitmap.width)
        AppDriver.screenshot(home, java.io.File("target/soat-image.png"))
    }

    @Test
    fun so3_brokenCertificateShowsTheErrorAndGoesBack() {
        // The seeded item's image field is not image data. Tapping it shows a dialog and the app
        // stays on, or returns to, the saved list.
        val home = openSoat(listOf(SoatItem("01/01/2026", "DEF456", "no-es-una-imagen")))
        home.findViewById<View>(R.id.consultButton).performClick()
        AppDriver.settle { nav(home).currentDestination?.id == R.id.soatListFragment }
        tapIn(home.findViewById(R.id.recyclerViewSoatConsultation), 0)
        AppDriver.settle(800)
        assertEquals(R.id.soatListFragment, nav(home).currentDestination?.id)
        assertNotNull(org.robolectric.shadows.ShadowDialog.getLatestDialog())
    }

    @Test
    fun so4_savedConsultationsAndDeleteOne() {
        val home = openSoat(listOf(SoatItem("02/02/2026", "ABC123", "x"), SoatItem("01/02/2026", "DEF456", "y")))
        home.findViewById<View>(R.id.consultButton).performClick()
        AppDriver.settle { nav(home).currentDestination?.id == R.id.soatListFragment }
        AppDriver.settle(300)
        assertTrue(AppDriver.texts(home).containsAll(listOf("2 consultas guardadas", "ABC123", "DEF456")))
        val list = home.findViewById<RecyclerView>(R.id.recyclerViewSoatConsultation)
        // The list screen is the nav host's primary navigation fragment, cast to reach its adapter
        // so the swipe can be delivered through onSwiped instead of a touch gesture.
        val screen = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby)!!
            .childFragmentManager.primaryNavigationFragment as com.syverio.appcompania.views.soat.fragments.SoatListFragment
        // A swipe on the first consultation asks first; "Cancelar" keeps it.
        screen.adapter.onSwiped(list.findViewHolderForAdapterPosition(0)!!, androidx.recyclerview.widget.ItemTouchHelper.LEFT)
        AppDriver.settle(300)
        var dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.buttonSoatDeleteCancel).performClick()
        AppDriver.settle(300)
        assertEquals(2, savedItems().size)
        screen.adapter.onSwiped(list.findViewHolderForAdapterPosition(0)!!, androidx.recyclerview.widget.ItemTouchHelper.LEFT)
        AppDriver.settle(300)
        dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.buttonSoatDeleteConfirm).performClick()
        AppDriver.settle(300)
        // Only the cancelled swipe kept both items. The confirmed one removed "ABC123", leaving
        // one item and the singular label.
        assertEquals(listOf("DEF456"), savedItems().map { it.license })
        assertTrue(AppDriver.texts(home).contains("1 consulta guardada"))
        assertFalse(AppDriver.texts(home).contains("ABC123"))
    }

    @Test
    fun so5_buyInTheWebView() {
        val home = openSoat()
        // The buy button opens the purchase screen. The web view's shadow reports the last URL it
        // was asked to load.
        home.findViewById<View>(R.id.buyButton).performClick()
        AppDriver.settle { nav(home).currentDestination?.id == R.id.buySoatFragment }
        AppDriver.settle(500)
        val web = home.findViewById<WebView>(R.id.webView)
        assertEquals("https://www.store.example/soat/compra", shadowOf(web).lastLoadedUrl)
    }
}
