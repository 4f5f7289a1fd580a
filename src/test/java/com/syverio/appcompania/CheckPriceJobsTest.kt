package com.syverio.appcompania

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.checkprice.fragments.CheckPriceFragment
import com.syverio.appcompania.views.checkprice.fragments.CheckPriceTemporaryList
import com.syverio.appcompania.views.home.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RobolectricTestRunner
import android.webkit.WebView
import com.sun.net.httpserver.HttpServer
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.common.activities.PdfViewerActivity
import java.net.InetSocketAddress
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.camera.CameraCodes
import unnamed.SharedPreferenceUtils
import java.time.Duration

/** C1 (check price), X1 (find us), Pc2 (Puntos Colombia link): the store services opened from the lobby. */
@RunWith(RobolectricTestRunner::class)
class CheckPriceJobsTest {

    /**
     * A getter, so each read returns the application of the test now running.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before each test; scanInStore sets the code to read with CameraCodes.show just
        // before the camera starts.
        CameraCodes.clear()
    }

    /** Lets the main looper run, its clock moving, until [done] holds or time is up. */
    private fun settle(timeoutMs: Long = 5000, done: () -> Boolean = { false }) {
        // Unlike AppDriver.settle, which only idles the looper, each pass here also moves the
        // looper's clock 50 ms so delayed posts and animations run. On timeout it returns without
        // failing, so the caller's next assertion reports the problem. With the default 5000 ms
        // and a 20 ms sleep per pass, it makes at most about 250 passes.
        val end = System.currentTimeMillis() + timeoutMs
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        // Scrolling first gets the row bound. If its view holder is still missing after 1000 ms,
        // the !! below throws NullPointerException.
        settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle(300)
    }

    /** The device stands at [latitude], [longitude] with the location and camera permissions given. */
    private fun standAt(latitude: Double, longitude: Double) {
        // Grants the camera and both location permissions, so permission checks pass without a
        // system dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val manager = context.getSystemService(LocationManager::class.java)
        // A GPS fix at the given coordinates, stamped with the current time.
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /** Opens the home signed in and taps "Servicios", then the store service [name]. */
    private fun openStoreService(name: String): MainActivity {
        // Saved as raw JSON before launch. commit() writes synchronously, so the value is stored
        // before launchSignedIn opens the home.
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod",
            """{"address":{"formattedAddress":"Calle 10 # 20-30"},"type":"DO","validateCoverage":false}"""
        ).commit()
        // Fails with ClassCastException if the last activity that launch followed is not the home.
        val home = AppDriver.launchSignedIn() as MainActivity
        tapStoreService(home, name)
        return home
    }

    private fun tapStoreService(home: MainActivity, name: String) {
        val lobby = AppDriver.lobby(home)
        settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        val bar = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" }
        // "Servicios" is tapped only while the details panel is hidden. The temporary-list test
        // calls this again on a home where the panel may still be open.
        if (lobby.fragmentLobbyBinding.constraintLayoutDetailsService.visibility != View.VISIBLE) {
            tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, bar)
        }
        val option = lobby.storeServicesAdapter.items.indexOfFirst { it.name == name }
        // The message names the missing option, and the test stops here instead of handing
        // position -1 to tapItem.
        assertTrue("option $name", option >= 0)
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, option)
        settle(500)
    }

    /**
     * The destination now shown in the lobby's nav host, read from its child manager's primary
     * navigation fragment; null when none is set.
     */
    private fun current(home: MainActivity) =
        (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** The price checker opened in the store at Tienda Colina, once the store is known, scanning [code]. */
    private fun scanInStore(code: String): Pair<MainActivity, View> {
        // The in-store position; c4 stands at 6.30, -75.50 instead to get the far-away warning.
        standAt(6.2443, -75.5811)
        val home = openStoreService("Chequeador de precios")
        assertTrue(current(home) is CheckPriceFragment)
        // Waits for the coverage request and then 500 ms more for its answer to be applied, so the
        // store is known before scanning. c1 checks this through storeCode "101" in the later
        // product request.
        settle { AppDriver.backend().requests.any { it.endpoint == "coveragestore" } }
        settle(500)
        // Set before the camera starts, so the code is there when scanning begins.
        CameraCodes.show(code)
        // The onboarding's "Continuar" starts the camera.
        home.findViewById<View>(R.id.continueButton).performClick()
        // Ends once the result layout shows either a price (a text starting with "$") or the error
        // text, which covers both found and unknown barcodes.
        settle { home.findViewById<View>(R.id.scanResultLayout).visibility == View.VISIBLE &&
            (AppDriver.texts(home).any { it.startsWith("$") } || home.findViewById<View>(R.id.errorText).visibility == View.VISIBLE) }
        return home to home.window.decorView
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun c1_scannedBarcodeShowsItsPriceAtTheStore() {
        val (home, _) = scanInStore("7702001001010")
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.contains("Yogur Alpina 1000 g"))
        assertTrue(texts.contains("$12.900"))
        assertTrue(texts.contains("Total $12.900"))
        val sent = AppDriver.backend().requests.last { it.endpoint == "GetProductResume" }.json()
        assertEquals("101", sent.get("storeCode").asString)
        assertEquals("7702001001010", sent.get("barcode").asString)
        // The NATIVE graphics mode on this test lets the screenshot draw real pixels.
        AppDriver.screenshot(home, java.io.File("target/screens/c1_check_price.png"))
    }

    @Test
    fun c1_unknownBarcodeSaysTheProductIsNotFound() {
        val (home, _) = scanInStore("7700000000000")
        assertTrue(AppDriver.texts(home).contains("Producto no encontrado"))
        // No text starting with "$" means no price or total line is shown.
        assertTrue(AppDriver.texts(home).none { it.startsWith("$") })
    }

    @Test
    fun c2_theScannedProductsCouponIsActivated() {
        val (home, _) = scanInStore("7702001001010")
        val button = home.findViewById<View>(R.id.checkButton)
        // The button is clicked only once it is visible. The hint then gets up to 8000 ms to
        // change.
        settle { button.visibility == View.VISIBLE }
        button.performClick()
        val hint = home.findViewById<android.widget.TextView>(R.id.hintText)
        settle(8000) { hint.text.toString() == "Cup\u00f3n activado" }
        assertEquals("Cup\u00f3n activado", hint.text.toString())
        val sent = AppDriver.backend().requests.last { it.endpoint == "activatecoupon" }.json()
        // Checks the whole serialized body for the coupon id, wherever it sits in the JSON.
        assertTrue(sent.toString(), sent.toString().contains("DH-1001"))
    }

    @Test
    fun c3_theTemporaryListKeepsItsTotalsWhenTheCheckerOpensAgain() {
        val (home, _) = scanInStore("7702001001010")
        // Back returns the nav host to navigation_home. Reopening the checker must show the same
        // total and count, so the list outlives the checker fragment.
        home.onBackPressedDispatcher.onBackPressed()
        settle(500)
        assertEquals(R.id.navigation_home, (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController.currentDestination?.id)
        tapStoreService(home, "Chequeador de precios")
        settle { AppDriver.texts(home).contains("Total $12.900") }
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.contains("Total $12.900"))
        assertTrue(texts.contains("1 productos"))
    }

    /** The checker's graph goes to the temporary list's destination (no first-commit line opens it). */
    private fun openTemporaryList(home: MainActivity): CheckPriceTemporaryList {
        (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController
            .navigate(R.id.checkPriceTemporaryList)
        // The cast below fails if navigation did not land on the temporary list.
        settle(500)
        return current(home) as CheckPriceTemporaryList
    }

    @Test
    fun c3_theTemporaryListScreenShowsWhatTheCheckerScanned() {
        val (home, _) = scanInStore("7702001001010")
        val list = openTemporaryList(home)
        settle { AppDriver.texts(home).contains("Total $12.900") }
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.contains("Yogur Alpina 1000 g"))
        assertTrue(texts.contains("1 und."))
        assertTrue(texts.contains("1 productos"))
        assertTrue(texts.contains("Total $12.900"))
        // With one scanned product the save button is enabled; the empty-list test asserts the
        // opposite.
        assertTrue(list.binding.nextButton.isEnabled)
    }

    @Test
    fun c3_withNothingScannedTheListScreenIsEmpty() {
        standAt(6.2443, -75.5811)
        val home = openStoreService("Chequeador de precios")
        settle { AppDriver.backend().requests.any { it.endpoint == "coveragestore" } }
        settle(500)
        val list = openTemporaryList(home)
        settle { list.binding.emptyText.visibility == View.VISIBLE }
        assertTrue(AppDriver.texts(home).contains("A\u00fan no has escaneado productos"))
        // The view model's list adapter holds no rows, matching the empty text shown above.
        assertEquals(0, list.viewModel.productListStore.itemCount)
        // With no list, "Guardar en mis listas" takes no taps.
        assertFalse(list.binding.nextButton.isEnabled)
    }

    @Test
    fun c4_farFromEveryStoreShowsTheWarning() {
        // A position with no store nearby; the price checker must show a dialog whose message
        // mentions "lejos".
        standAt(6.30, -75.50)
        openStoreService("Chequeador de precios")
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog?.isShowing == true)
        assertTrue(dialog!!.findViewById<android.widget.TextView>(R.id.txtMessage).text.contains("lejos"))
    }

    @Test
    fun x1_findUsShowsTheStoresNearThePositionOrSaysThereAreNone() {
        // Grants location only; camera is not needed to find stores.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val home = openStoreService("Encuéntranos")
        assertTrue(current(home) is com.syverio.appcompania.views.findus.FindUsFragment)
        val asked = shadowOf(home).lastRequestedPermission
        // The fragment asks for location with request code 3, and the test answers that same code.
        assertEquals(3, asked.requestCode)
        // Granted with no position known: no store near it.
        home.onRequestPermissionsResult(3, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals(context.getString(R.string.find_us_not_found), dialog.findViewById<android.widget.TextView>(R.id.txtMessage).text.toString())
        // Standing far from every store, "Cambiar ubicación" asks the stores near it: none, the warning again.
        standAt(10.39, -75.51)
        dialog.findViewById<View>(R.id.cancelButton).performClick()
        // Waits for a different dialog instance (compared by identity), not just any showing
        // dialog.
        settle { ShadowDialog.getLatestDialog() !== dialog }
        val far = ShadowDialog.getLatestDialog()!!
        assertTrue(!dialog.isShowing && far.isShowing)
        assertEquals(context.getString(R.string.find_us_not_found), far.findViewById<android.widget.TextView>(R.id.txtMessage).text.toString())
        // Near two stores, each is a marker on the map.
        standAt(4.69, -74.06)
        // With the third position set, the tap searches again; this time no new warning is
        // expected.
        far.findViewById<View>(R.id.cancelButton).performClick()
        val map = (current(home) as com.syverio.appcompania.views.findus.FindUsFragment).childFragmentManager.findFragmentById(R.id.map)!!
        // The map fragment's shadow collects the markers. The wait checks their count, and the
        // assertion checks their titles in order.
        val markers = org.robolectric.shadow.api.Shadow.extract<stubs.maps.ShadowSupportMapFragment>(map).markers
        settle { markers.size == 2 }
        assertEquals(listOf("Tienda Colina", "Tienda Chapinero"), markers.map { it.title })
    }

    // ---------------------------------------------------------------- web views

    @Test
    fun wv2_aPdfThatTheLobbysWebPageDownloadsOpensInTheViewer() {
        // A small PDF built as bytes. The test later compares the cached file with these exact
        // bytes.
        val pdfBytes = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n" +
            "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n" +
            "trailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()
        // Port 0 picks a free loopback port, and the URL below reads the port actually bound.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/docs/catalogo.pdf") { exchange ->
            exchange.responseHeaders.add("Content-Type", "application/pdf")
            // The declared length equals the byte count, so the body is sent with a fixed size.
            exchange.sendResponseHeaders(200, pdfBytes.size.toLong())
            exchange.responseBody.use { it.write(pdfBytes) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/docs/catalogo.pdf"
            val home = AppDriver.launchSignedIn()
            val lobby = AppDriver.lobby(home)
            settle { lobby.bannersAdapter.items.isNotEmpty() }
            val banners = lobby.bannersAdapter.items
            val shown = lobby.departmentsPageIndex
            // Banner positions run past the list's size and wrap. shown - shown % size is the
            // first position of the cycle now shown, and the web banner's index is added to it.
            // For example, with 3 banners, shown 301 and the web banner at 2, the tap lands on
            // 302.
            tapItem(lobby.fragmentLobbyBinding.recyclerViewBanners, shown - shown % banners.size + banners.indexOfFirst { it.route == "webview" })
            val web = Robolectric.buildActivity(GenericWebViewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            settle(300)
            // The page offers the PDF as a download.
            shadowOf(web.findViewById<WebView>(R.id.wvGeneric)).downloadListener
                .onDownloadStart(url, "", "", "application/pdf", pdfBytes.size.toLong())
            val intent = shadowOf(web).nextStartedActivity
            assertEquals(PdfViewerActivity::class.java.name, intent.component?.className)
            val pdf = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
            // The loading container is hidden once the viewer has finished loading the document.
            settle { pdf.findViewById<View>(R.id.loadingContainer).visibility == View.GONE }
            assertEquals(View.GONE, pdf.findViewById<View>(R.id.loadingContainer).visibility)
            // The download must be stored in the cache directory under the URL's file name, byte
            // for byte.
            assertTrue(java.io.File(context.cacheDir, "catalogo.pdf").readBytes().contentEquals(pdfBytes))
        } finally {
            // Stopped in finally with no delay, so the server closes even when an assertion fails.
            server.stop(0)
        }
    }
}
