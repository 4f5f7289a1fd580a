/*
 * Runs the pre-sale purchase end to end. signedInHomeAtPickUpPoint first sets permissions, a last
 * known GPS fix, a saved delivery method, the session and the order form, and only then launches
 * the signed-in home. openScanner then walks the lobby's service bar and store services, accepts
 * the legal sheet and waits on the scanner screen. Barcodes are fed in through CameraCodes, which
 * setUp clears so that no code carries over between tests. Assertions read both the UI (visible
 * texts, the nav controller's current destination, the cart's web view) and the shared backend
 * state objects, which are read inside synchronized blocks on those same objects.
 */
package com.syverio.appcompania

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingCartFragment
import com.syverio.appcompania.views.preventa.PreventaPdpFragment
import com.syverio.appcompania.views.preventa.PreventaScannerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.CartState
import stubs.backend.PreSaleState
import stubs.camera.CameraCodes
import unnamed.Address
import unnamed.AssociationResult
import unnamed.OrderFormRepository
import unnamed.PreSaleLegalBottomSheet
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import java.io.File

/** S23: the pre-sale from the lobby's "Preventa" service: legal notice, scanner, product page, add, cart. */
@RunWith(RobolectricTestRunner::class)
class PreSaleJobsTest {

    /**
     * A getter, so each read returns the application of the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Empties any barcodes a previous test queued, so the scanner starts with nothing to read.
        CameraCodes.clear()
    }

    /**
     * Filters under the list's own lock and returns a new list, so requests that arrive later
     * don't change the result.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /**
     * Scrolls first because a RecyclerView binds holders only for rows it has laid out. It waits
     * up to 1000 ms for the holder, then clicks it. A position of -1 from a failed indexOfFirst
     * makes the wait time out and the !! fail.
     */
    private fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /**
     * reified T lets the is-check run at runtime. Only a fragment that has a view counts, so one
     * not yet created or already destroyed gives null.
     */
    private inline fun <reified T : Fragment> shown(home: Activity): T? {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        return host.childFragmentManager.fragments.firstOrNull { it is T && it.view != null } as T?
    }

    /**
     * Null while the lobby graph has no current destination.
     */
    private fun destination(home: Activity) = Navigation.findNavController(home, R.id.nav_host_fragment_lobby).currentDestination?.id

    /** Ana's home with her address and order form, the device at Éxito Poblado (a pre-sale pickup point), location and camera allowed. */
    private fun signedInHomeAtPickUpPoint(): Activity {
        // Granted on the application's shadow before launch, so the camera and location checks
        // pass without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 6.2090
            longitude = -75.5707
            time = System.currentTimeMillis()
        }
        // The fix is set as the GPS provider's last known location on the LocationManager shadow,
        // so the app can read it without a live location update.
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        // A delivery method of type DO with address a-1 is saved before launch, so the app starts
        // with it already stored.
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(null, Address(id = "a-1", address = "Calle 10 # 20-30", city = "Medellín"), "DO", false), context
        )
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
        // Ana has seen the lobby's tour before.
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("showOnboardingApp", true).commit()
        val home = AppDriver.launchSignedIn()
        // Launch returns before the order form is ready. Waiting for a non-empty local order form
        // id keeps later steps, which look up backend state by that id, from using an empty one.
        AppDriver.settle { OrderFormRepository().getLocalOrderFormId(context).isNotEmpty() }
        return home
    }

    /** "Servicios", then "Preventa": the legal notice, accepted; the scanner, at the pickup point found. */
    private fun openScanner(home: Activity) {
        val lobby = AppDriver.lobby(home)
        // The service bar fills later. Looking up an index before it has items would give -1.
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        AppDriver.settle { lobby.storeServicesAdapter.items.any { it.name == "Preventa" } }
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, lobby.storeServicesAdapter.items.indexOfFirst { it.name == "Preventa" })
        // Looked up by tag each time, because the sheet does not exist until the tap's work has
        // run.
        fun sheet() = lobby.parentFragmentManager.findFragmentByTag("preventa-legal") as? PreSaleLegalBottomSheet
        // Waits for a non-empty title rather than for the sheet alone, so its content is bound
        // before the title is checked.
        AppDriver.settle { sheet()?.view?.findViewById<TextView>(R.id.textView_preSaleLegalTitle)?.text?.isNotEmpty() == true }
        assertEquals("Preventa Éxito", sheet()!!.requireView().findViewById<TextView>(R.id.textView_preSaleLegalTitle).text.toString())
        sheet()!!.requireView().findViewById<View>(R.id.button_preSaleAccept).performClick()
        // Checks two things: the scanner fragment has a view, and the nav controller's current
        // destination is the scanner.
        AppDriver.settle { shown<PreventaScannerFragment>(home) != null }
        assertEquals(R.id.preventaScannerFragment, destination(home))
        // The pickup label is waited for before the assert. The assert's message lists every
        // visible text, which shows what was on screen if it fails.
        AppDriver.settle { AppDriver.texts(home).contains("Punto de recogida: Éxito Poblado") }
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).contains("Punto de recogida: Éxito Poblado"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun s23_scannedPreSaleProductIsAddedToTheOrderAndTheCartOpens() {
        val home = signedInHomeAtPickUpPoint()
        // Read before the scanner opens; both the chosen pickup and the cart lines are looked up
        // by this id.
        val orderFormId = OrderFormRepository().getLocalOrderFormId(context)
        openScanner(home)
        // The pickup point is chosen for Ana's order form.
        AppDriver.settle { synchronized(PreSaleState) { PreSaleState.pickups[orderFormId] } != null }
        assertEquals("101", synchronized(PreSaleState) { PreSaleState.pickups[orderFormId] })
        AppDriver.screenshot(home, File("target/presale-scanner.png"))

        // Hands the barcode to the scanner as if the camera had read it.
        CameraCodes.show("7709876543210")
        // Waits for the product name as well as the page, since the details load after navigation.
        AppDriver.settle { shown<PreventaPdpFragment>(home) != null && AppDriver.texts(home).contains("Consola Nova X 1 TB") }
        assertEquals(R.id.preventaPdpFragment, destination(home))
        // A further pause, so the price and quantity texts are bound before the snapshot below.
        AppDriver.settle(300)
        val page = AppDriver.texts(home)
        assertTrue(page.toString(), page.containsAll(listOf("SKU: 990001", "1 und x 2.499.900", "$ 2.499.900", "Escanear otro")))
        AppDriver.screenshot(home, File("target/presale-pdp.png"))

        // "Agregar a mi pedido": one unit in the local order form, synced with the cart.
        home.findViewById<View>(R.id.buttonAddProduct).performClick()
        // Cart lines are keyed by strings such as 990001|1. The wait ends when that line in this
        // order form's cart reaches quantity 1.
        AppDriver.settle { synchronized(CartState) { CartState.carts[orderFormId]?.lines?.get("990001|1") } == 1 }
        assertEquals(1, synchronized(CartState) { CartState.carts[orderFormId]!!.lines["990001|1"] })
        // The local order form must also hold exactly one add entry with this id, of quantity 1;
        // single fails on none or on duplicates.
        assertEquals(1, OrderFormRepository().getLocalOrderForm(context)!!.items!!.add.single { it.id == "990001" }.quantity)

        // "Ver mi pedido": the checkout of Ana's order form, as a pre-sale's.
        home.findViewById<View>(R.id.buttonOne).performClick()
        AppDriver.settle { shown<MyShoppingCartFragment>(home) != null }
        val cart = shown<MyShoppingCartFragment>(home)!!
        assertEquals(R.id.myShoppingCartFragment, destination(home))
        assertTrue(cart.requireArguments().getBoolean("isPreventa"))
        // Built from the backend.url system property, so the expected URL follows whatever server
        // the test run uses.
        val checkout = "${System.getProperty("backend.url")}/checkout-io?orderFormId=$orderFormId"
        // Matched by prefix, so parameters after the order form id are allowed.
        AppDriver.settle { shadowOf(cart.binding.webviewMyShoppingCart).lastLoadedUrl?.startsWith(checkout) == true }
        assertTrue(shadowOf(cart.binding.webviewMyShoppingCart).lastLoadedUrl.startsWith(checkout))
    }

    @Test
    fun s23_aBarcodeOutOfThePreSaleIsRefusedAndTheCameraReadsAgain() {
        val home = signedInHomeAtPickUpPoint()
        openScanner(home)
        // A code the pre-sale does not offer: the scanner shows a refusal and stays on its
        // destination.
        CameraCodes.show("7700000000017")
        AppDriver.settle { AppDriver.texts(home).contains("Este producto no está en preventa") }
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).contains("Este producto no está en preventa"))
        assertEquals(R.id.preventaScannerFragment, destination(home))
        // The scanned code also appears among the searches the backend recorded, so it did reach
        // the service.
        assertTrue(synchronized(PreSaleState) { PreSaleState.searches }.contains("7700000000017"))
        // The next code read is a pre-sale product: its page opens.
        CameraCodes.show("7709876543210")
        AppDriver.settle { shown<PreventaPdpFragment>(home) != null }
        assertEquals(R.id.preventaPdpFragment, destination(home))
    }
}
