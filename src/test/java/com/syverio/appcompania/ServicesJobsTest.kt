/*
 * Exercises store services reached from the lobby (stickers, points, web views with their PDF
 * viewer) and also the content and countdown code called directly, all under Robolectric against a
 * stub backend. UI tests go through openStoreService: save a delivery address, launch signed in,
 * wait for the service bar, tap "Servicios" then the named service, and inspect the shown fragment
 * through current(). Network tests assert on the requests the backend recorded, by endpoint and
 * JSON body. The PDF tests start a local HttpServer per test and stop it in finally, and the
 * remote-config test restores its Firestore document in finally. Content tests turn the callback
 * APIs into return values through await.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Intent
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import com.google.firebase.firestore.FirebaseFirestore
import com.sun.net.httpserver.HttpServer
import com.syverio.appcompania.databinding.ActivityGenericWebViewBinding
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.common.activities.PdfViewerActivity
import com.syverio.appcompania.views.firestore.FirestoreViewModel
import com.syverio.appcompania.views.puntoscolombia.fragments.PuntosColombiaFragment
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.net.InetSocketAddress
import android.content.Context
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.viewmodels.common.ChronometerViewModel
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import com.syverio.appcompania.views.stickers.fragments.StickersFragment
import com.syverio.appcompania.views.stickers.fragments.StickersHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import repository.content.ContentRepository
import unnamed.AppTokens
import unnamed.ChronometerData
import unnamed.Environment
import unnamed.GetChronometerUseCase
import unnamed.GetDateUseCase
import unnamed.Recipe
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils
import java.time.Instant
import java.time.temporal.ChronoUnit

/** St1–St2, Pc1–Pc3, X1–X3, Wv1–Wv2: stickers, Puntos Colombia, find us, recipes, the countdown, web views. */
@RunWith(RobolectricTestRunner::class)
class ServicesJobsTest {

    /**
     * A getter, so the application is read afresh on each use.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun saveAddress() {
        // Each UI path calls this before launching, so a delivery method is saved when the home
        // opens; commit() writes synchronously.
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod",
            """{"address":{"formattedAddress":"Calle 10 # 20-30"},"type":"DO","validateCoverage":false}"""
        ).commit()
    }

    /** The lobby once its service bar holds the parametrization's services. */
    private fun lobbyOf(home: Activity): LobbyFragment {
        val lobby = AppDriver.lobby(home)
        // The service bar fills asynchronously; the taps below need its items to find "Servicios".
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        return lobby
    }

    private fun tapItem(list: RecyclerView, position: Int) {
        // Scrolling first lets the RecyclerView bind the row, since
        // findViewHolderForAdapterPosition returns null for rows it has not bound.
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** Opens the home signed in and taps "Servicios", then the store service [name]. */
    private fun openStoreService(name: String, before: () -> Unit = {}): MainActivity {
        saveAddress()
        val home = AppDriver.launchSignedIn() as MainActivity
        val lobby = lobbyOf(home)
        // Runs after the lobby has loaded but before any tap, so a test can change state at that
        // point; the default does nothing.
        before()
        val bar = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" }
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, bar)
        val option = lobby.storeServicesAdapter.items.indexOfFirst { it.name == name }
        // The message names the option when the store services list lacks it, instead of tapping
        // position -1.
        assertTrue("option $name", option >= 0)
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, option)
        AppDriver.settle(500)
        return home
    }

    private fun current(home: MainActivity) =
        (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    private fun nav(home: MainActivity) =
        (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    private fun saveTokens() {
        AppDriver.backend()
        // Content and countdown tests that call this run with a session; tests that skip it run
        // with no saved tokens, as the no-session countdown test does.
        SharedPreferenceUtils.saveAppTokens(AppTokens("iaccess-ana", "access-ana"), context)
    }

    // ---------------------------------------------------------------- stickers

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun st1_myStickersOfTheCurrentEvent() {
        val home = openStoreService("Láminas")
        val stickers = current(home) as StickersFragment
        // The count text is set only after the stickers load, so the checks below wait for it.
        AppDriver.settle { stickers.binding.stickersCount.text.isNotEmpty() }
        assertTrue(AppDriver.texts(home).contains("Tienes 7 de 30 láminas"))
        val adapter = stickers.binding.stickersRecycler.adapter!!
        assertEquals(30, adapter.itemCount)
        // stickerList holds one boolean per cell; counting the true values gives the owned
        // stickers, 7 of the 30 cells.
        assertEquals(7, stickers.viewModel.stickerList.count { it })
        // The last getStickers body carries the document number as an int and a fixed userType of
        // 2.
        val sent = AppDriver.backend().requests.last { it.endpoint == "getStickers" }.json()
        assertEquals(1020304050, sent.get("userId").asInt)
        assertEquals(2, sent.get("userType").asInt)
        AppDriver.screenshot(home, java.io.File("target/screens/st1_stickers.png"))
    }

    @Test
    fun st2_historyAndBackHome() {
        val home = openStoreService("Láminas")
        val stickers = current(home) as StickersFragment
        // The toolbar's action button opens the history screen.
        stickers.binding.toolbarLayout.actionButton.performClick()
        AppDriver.settle { AppDriver.texts(home).any { it.contains("Compra en Tienda Colina") } }
        assertTrue(current(home) is StickersHistoryFragment)
        assertTrue(AppDriver.texts(home).contains("2026-12-02 · Compra en Tienda Colina: 3 láminas"))
        home.findViewById<View>(R.id.historyBackButton).performClick()
        AppDriver.settle(500)
        // current() is read again after going back, so the cast checks the fragment now shown, not
        // the one kept from before.
        val again = current(home) as StickersFragment
        again.binding.closeButton.performClick()
        AppDriver.settle(500)
        // Closing the stickers screen returns to the home destination.
        assertEquals(R.id.navigation_home, nav(home).currentDestination?.id)
    }


    // ---------------------------------------------------------------- Puntos Colombia

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pc1_myPointsAndWhatTheyAreFor() {
        val home = openStoreService("Puntos Colombia")
        val pco = current(home) as PuntosColombiaFragment
        // The points text is empty until the backend answers.
        AppDriver.settle { pco.binding.pointsText.text.isNotEmpty() }
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.contains("1250 puntos"))
        assertTrue(texts.contains("Actualizado el 2026-12-15"))
        assertTrue(texts.contains("100 puntos vencen el 2027-01-31"))
        assertEquals(3, pco.binding.recycler.adapter!!.itemCount)
        val query = AppDriver.backend().requests.last { it.endpoint == "querypuntoscolombia" }.json()
        // Unlike the stickers body, the points query sends the document number as a string.
        assertEquals("1020304050", query.get("documentNumber").asString)
        AppDriver.screenshot(home, java.io.File("target/screens/pc1_points.png"))
        pco.binding.header.backButton.performClick()
        AppDriver.settle(500)
        assertEquals(R.id.navigation_home, nav(home).currentDestination?.id)
    }

    @Test
    fun pc3_pointsFeaturesFollowTheRemoteConfig() {
        // The same Firestore document is written in every branch, so finally can restore it
        // whatever the outcome.
        val config = FirebaseFirestore.getInstance().collection("nativePuntosVisibility").document("config")
        try {
            config.set(mapOf("visible" to false))
            // The view model is created after the write to false, so its first value must reflect
            // that write.
            val viewModel = FirestoreViewModel(RuntimeEnvironment.getApplication())
            AppDriver.settle(300)
            assertEquals(false, viewModel.visibility.value)
            config.set(mapOf("visible" to true))
            // The later write must reach the existing view model, so the test waits for the change
            // instead of reading at once.
            AppDriver.settle { viewModel.visibility.value == true }
            assertEquals(true, viewModel.visibility.value)
        } finally {
            config.set(mapOf("visible" to true))
        }
    }

    // ---------------------------------------------------------------- web views

    /** The web view activity the lobby's "webview" banner opens. */
    private fun openWebBanner(): GenericWebViewActivity {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        val lobby = AppDriver.lobby(home)
        AppDriver.settle { lobby.bannersAdapter.items.isNotEmpty() }
        val banners = lobby.bannersAdapter.items
        // Picks the first banner whose route is "webview"; -1 would mean no such banner.
        val index = banners.indexOfFirst { it.route == "webview" }
        val shown = lobby.departmentsPageIndex
        // Taps the adapter position in the same block of banners.size positions as the page shown,
        // e.g. with 3 banners, shown page 10 and index 2 it taps 10 − 1 + 2 = 11.
        tapItem(lobby.fragmentLobbyBinding.recyclerViewBanners, shown - shown % banners.size + index)
        // Under Robolectric the tap only records the started intent, so the web activity is built
        // from that intent here.
        val intent = shadowOf(home).nextStartedActivity
        val web = Robolectric.buildActivity(GenericWebViewActivity::class.java, intent).setup().get()
        AppDriver.settle(500)
        return web
    }

    @Test
    fun wv1_aWebPageInTheAppWithBackForwardAndDownloads() {
        val web = openWebBanner()
        val view = web.findViewById<WebView>(R.id.wvGeneric)
        val shadow = shadowOf(view)
        assertEquals("https://www.store.example/promociones", shadow.lastLoadedUrl)
        // The page is registered with a JavaScript interface under the name "app".
        assertTrue(shadow.getJavascriptInterface("app") != null)
        // The user follows a link on the page, then taps back.
        shadow.pushEntryToHistory("https://www.store.example/promociones")
        view.loadUrl("https://www.store.example/promociones/navidad")
        shadow.pushEntryToHistory("https://www.store.example/promociones/navidad")
        web.findViewById<View>(R.id.backButton).performClick()
        assertEquals(1, shadow.goBackInvocations)
        // Then forward, to the page followed.
        web.findViewById<View>(R.id.forwardButton).performClick()
        assertEquals(1, shadow.goForwardInvocations)
        // view.url is the last URL passed to loadUrl; the shadow counts goForward but does not
        // move through history.
        assertEquals("https://www.store.example/promociones/navidad", view.url)
        // A PDF the page downloads opens in the app's PDF viewer.
        shadow.downloadListener.onDownloadStart("https://www.store.example/folleto.pdf", "", "", "application/pdf", 100)
        val pdf = shadowOf(web).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, pdf.component?.className)
        assertEquals("https://www.store.example/folleto.pdf", pdf.getStringExtra("url"))
    }

    @Test
    fun wv1_anSslErrorClosesThePage() {
        val web = openWebBanner()
        val view = web.findViewById<WebView>(R.id.wvGeneric)
        // SslErrorHandler has no public constructor, so reflection creates one for the callback.
        val handler = ReflectionHelpers.callConstructor(SslErrorHandler::class.java)
        // An expired-certificate error with no certificate is enough for the page's activity to
        // finish.
        shadowOf(view).webViewClient.onReceivedSslError(view, handler, SslError(SslError.SSL_EXPIRED, null as android.net.http.SslCertificate?, "https://www.store.example/promociones"))
        assertTrue(web.isFinishing)
    }

    /** Serves [body] with [status] at /docs/folleto.pdf on a local port for one test. */
    private fun pdfServer(status: Int, body: ByteArray): Pair<HttpServer, String> {
        // Port 0 lets the system pick a free port; the URL below is built from the port actually
        // bound.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/docs/folleto.pdf") { exchange ->
            exchange.responseHeaders.add("Content-Type", "application/pdf")
            // HttpExchange takes -1 as "no body", so an empty body sends that; a non-empty body
            // sends its exact length.
            exchange.sendResponseHeaders(status, body.size.toLong().takeIf { it > 0 } ?: -1)
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        return server to "http://127.0.0.1:${server.address.port}/docs/folleto.pdf"
    }

    /**
     * A one-page PDF; wv2 compares the cached download to these bytes exactly.
     */
    private val minimalPdf = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n" +
        "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n" +
        "trailer<</Root 1 0 R>>\n%%EOF\n").toByteArray()

    @Test
    fun wv2_aPdfOpenedFromItsUrl() {
        AppDriver.backend()
        AppDriver.online()
        val (server, url) = pdfServer(200, minimalPdf)
        try {
            // create() builds the intent with a title and URL; for this PDF URL the web activity
            // starts the PDF viewer instead of showing a page.
            val web = Robolectric.buildActivity(GenericWebViewActivity::class.java,
                GenericWebViewActivity.create("Folleto", url, context)).setup().get()
            val intent = shadowOf(web).nextStartedActivity
            assertEquals(PdfViewerActivity::class.java.name, intent.component?.className)
            val pdf = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
            // The viewer hides its loading container once the download is done.
            AppDriver.settle { pdf.findViewById<View>(R.id.loadingContainer).visibility == View.GONE }
            assertEquals(View.GONE, pdf.findViewById<View>(R.id.loadingContainer).visibility)
            // The download lands in the cache directory under the URL's file name with the same
            // bytes the server sent.
            assertTrue(java.io.File(context.cacheDir, "folleto.pdf").readBytes().contentEquals(minimalPdf))
            assertTrue(AppDriver.texts(pdf).contains("Folleto"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun wv2_aPdfThatCannotBeDownloadedIsReported() {
        AppDriver.backend()
        AppDriver.online()
        // A 404 with no body, so the viewer's download fails.
        val (server, url) = pdfServer(404, ByteArray(0))
        try {
            val intent = Intent(context, PdfViewerActivity::class.java).putExtra("url", url).putExtra("name", "Folleto")
            val pdf = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
            // The failure is reported by a dialog, and the progress bar is hidden.
            AppDriver.settle { org.robolectric.shadows.ShadowDialog.getLatestDialog() != null }
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true)
            assertEquals(View.GONE, pdf.findViewById<View>(R.id.progressBar).visibility)
        } finally {
            server.stop(0)
        }
    }

    // ---------------------------------------------------------------- content

    private fun <T> await(call: ((T) -> Unit, (List<ServiceError>) -> Unit) -> Unit): Pair<T?, List<ServiceError>?> {
        // The callbacks set these captured variables; settle polls until either is set, and the
        // pair returns both, one of them expected to stay null.
        var result: T? = null
        var errors: List<ServiceError>? = null
        call({ result = it }, { errors = it })
        AppDriver.settle { result != null || errors != null }
        return result to errors
    }

    @Test
    fun x2_recipesOfTheDayByCategoryAndById() {
        saveTokens()
        val repository = ContentRepository()
        val (ofDay, _) = await<Recipe> { ok, ko -> repository.getRecipeOfDay(Environment.PROD, "iaccess-ana", "access-ana", "exito", ok, ko) }
        assertTrue(ofDay!!.name!!.isNotEmpty())
        // The category call fills the recipes list of the returned Recipe rather than its own
        // name.
        val (desserts, _) = await<Recipe> { ok, ko -> repository.getRecipesByCategory(Environment.PROD, "iaccess-ana", "access-ana", "postres", "exito", ok, ko) }
        assertEquals(listOf("Arroz con leche", "Natilla"), desserts!!.recipes.map { it.name })
        val (byId, _) = await<Recipe> { ok, ko -> repository.getRecipesById(Environment.PROD, "iaccess-ana", "access-ana", "r-2", "exito", ok, ko) }
        assertEquals("Sancocho de gallina", byId!!.name)
        val (categories, _) = await<unnamed.CategorysRecipes> { ok, ko -> repository.getCategorysRecipes(Environment.PROD, "iaccess-ana", "access-ana", "exito", ok, ko) }
        assertEquals(listOf("platos-fuertes", "postres"), categories!!.categories)
    }

    @Test
    fun x2_unknownCategoryOrRecipeFails() {
        saveTokens()
        val repository = ContentRepository()
        val (none, errors) = await<Recipe> { ok, ko -> repository.getRecipesByCategory(Environment.PROD, "iaccess-ana", "access-ana", "bebidas", "exito", ok, ko) }
        assertNull(none)
        // An unknown category comes back as an error whose code is "404", not as an empty result.
        assertEquals("404", errors!!.first().code)
        val (missing, notFound) = await<Recipe> { ok, ko -> repository.getRecipesById(Environment.PROD, "iaccess-ana", "access-ana", "r-99", "exito", ok, ko) }
        assertNull(missing)
        assertEquals("Receta no encontrada", notFound!!.first().message)
    }

    private fun chronometer(): ChronometerViewModel =
        ChronometerViewModel(GetDateUseCase(ContentRepository(), context), GetChronometerUseCase())

    @Test
    fun x3_countdownRunsOnTheServersTime() {
        saveTokens()
        val viewModel = chronometer()
        // Truncating to seconds makes the ISO strings carry whole seconds.
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        // Started an hour ago and ending in 2 days and 90 minutes, the time left is 2 days, 1 hour
        // and about 30 minutes, which is why minutes may read 29 or 30.
        viewModel.startChronometer(now.minus(1, ChronoUnit.HOURS).toString(), now.plus(2, ChronoUnit.DAYS).plus(90, ChronoUnit.MINUTES).toString())
        AppDriver.settle { viewModel.chronometerData.value != null }
        val data: ChronometerData = viewModel.chronometerData.value!!
        assertTrue(data.running)
        assertEquals(2L, data.days)
        assertEquals(1L, data.hours)
        assertTrue(data.minutes in 29L..30L)
        // The countdown asked the backend for its time instead of only using the device clock.
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "localdatetimewithseconds" })
    }

    @Test
    fun x3_withoutASessionTheCountdownStopsAtZero() {
        // No saveTokens here, so the countdown has no session.
        val viewModel = chronometer()
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        viewModel.startChronometer(now.minus(1, ChronoUnit.HOURS).toString(), now.plus(1, ChronoUnit.DAYS).toString())
        AppDriver.settle { viewModel.chronometerData.value != null }
        // Without a session the data is all zero and not running, although the end is a day away.
        assertEquals(ChronometerData(0, 0, 0, 0, false), viewModel.chronometerData.value)
    }

    @Test
    fun x3_countdownStopsAtZeroOnceTheEndHasPassedAndANewOneRuns() {
        saveTokens()
        val viewModel = chronometer()
        val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
        // Both start and end lie in the past, so the countdown settles at zero and stops.
        viewModel.startChronometer(now.minus(2, ChronoUnit.HOURS).toString(), now.minus(1, ChronoUnit.HOURS).toString())
        AppDriver.settle { viewModel.chronometerData.value != null }
        assertEquals(ChronometerData(0, 0, 0, 0, false), viewModel.chronometerData.value)
        // A new countdown runs after an ended one.
        viewModel.startChronometer(now.minus(1, ChronoUnit.HOURS).toString(), now.plus(1, ChronoUnit.DAYS).toString())
        AppDriver.settle { viewModel.chronometerData.value?.running == true }
        assertTrue(viewModel.chronometerData.value!!.running)
    }
}
