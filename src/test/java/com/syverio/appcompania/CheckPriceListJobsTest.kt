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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.camera.CameraCodes
import unnamed.SharedPreferenceUtils
import java.time.Duration

/**
 * C3 (the price checker's temporary list): the list screen (destination checkPriceTemporaryList of
 * check_price_navigation, which no first-commit line opens) shows what the checker scanned.
 */
@RunWith(RobolectricTestRunner::class)
class CheckPriceListJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CameraCodes.clear()
    }

    /** Lets the main looper run, its clock moving, until [done] holds or time is up. */
    private fun settle(timeoutMs: Long = 5000, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + timeoutMs
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    private fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle(300)
    }

    /** The device stands at [latitude], [longitude] with the location and camera permissions given. */
    private fun standAt(latitude: Double, longitude: Double) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val manager = context.getSystemService(LocationManager::class.java)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /** Opens the home signed in and taps "Servicios", then the store service [name]. */
    private fun openStoreService(name: String): MainActivity {
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod",
            """{"address":{"formattedAddress":"Calle 10 # 20-30"},"type":"DO","validateCoverage":false}"""
        ).commit()
        val home = AppDriver.launchSignedIn() as MainActivity
        val lobby = AppDriver.lobby(home)
        settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        val bar = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" }
        if (lobby.fragmentLobbyBinding.constraintLayoutDetailsService.visibility != View.VISIBLE) {
            tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, bar)
        }
        val option = lobby.storeServicesAdapter.items.indexOfFirst { it.name == name }
        assertTrue("option $name", option >= 0)
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, option)
        settle(500)
        return home
    }

    private fun navHost(home: MainActivity) =
        home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment

    /** The price checker opened in the store at Tienda Colina, once the store is known. */
    private fun openCheckerInStore(): MainActivity {
        standAt(6.2443, -75.5811)
        val home = openStoreService("Chequeador de precios")
        assertTrue(navHost(home).childFragmentManager.primaryNavigationFragment is CheckPriceFragment)
        settle { AppDriver.backend().requests.any { it.endpoint == "coveragestore" } }
        settle(500)
        return home
    }

    /** The checker in the store, scanning [code]. */
    private fun scanInStore(code: String): MainActivity {
        val home = openCheckerInStore()
        CameraCodes.show(code)
        // The onboarding's "Continuar" starts the camera.
        home.findViewById<View>(R.id.continueButton).performClick()
        settle { home.findViewById<View>(R.id.scanResultLayout).visibility == View.VISIBLE &&
            AppDriver.texts(home).any { it.startsWith("$") } }
        return home
    }

    /** The checker's graph goes to the temporary list's destination. */
    private fun openTemporaryList(home: MainActivity): CheckPriceTemporaryList {
        navHost(home).navController.navigate(R.id.checkPriceTemporaryList)
        settle(500)
        return navHost(home).childFragmentManager.primaryNavigationFragment as CheckPriceTemporaryList
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun c3_theTemporaryListShowsWhatTheCheckerScanned() {
        val home = scanInStore("7702001001010")
        val list = openTemporaryList(home)
        settle { AppDriver.texts(home).contains("Total $12.900") }
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.contains("Yogur Alpina 1000 g"))
        assertTrue(texts.contains("1 und."))
        assertTrue(texts.contains("$12.900"))
        assertTrue(texts.contains("1 productos"))
        assertTrue(texts.contains("Total $12.900"))
        assertTrue(list.binding.nextButton.isEnabled)
        AppDriver.screenshot(home, java.io.File("target/screens/c3_check_price_list.png"))
    }

    @Test
    fun c3_withNothingScannedTheListIsEmpty() {
        val home = openCheckerInStore()
        val list = openTemporaryList(home)
        settle { list.binding.emptyText.visibility == View.VISIBLE }
        assertTrue(AppDriver.texts(home).contains("A\u00fan no has escaneado productos"))
        assertEquals(0, list.viewModel.productListStore.itemCount)
        // With no list, "Guardar en mis listas" takes no taps.
        assertFalse(list.binding.nextButton.isEnabled)
    }
}
