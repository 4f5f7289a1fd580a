/*
 * Drives the lobby screen under Robolectric and checks what each service tap leads to: the points
 * panel, the open-order banner, the store and wallet options, the more-services sheet, the
 * out-of-service page, the delivery-method sheet, and the presale and closed-store flows. Each
 * test launches a home activity through AppDriver and waits in lobbyOf until the service bar has
 * items. It then taps by display name through tapService or tapStoreService, which find the
 * position in an adapter and click the laid-out view holder. attemptedAction turns a tap into a
 * destination id name and returns the lobby to its home destination, so one test can try several
 * taps in a row. It relies on lobbyOf having stored the activity in home, and tearDown turns the
 * Firestore points flag back on after every test.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.syverio.appcompania.models.home.BannerItem
import com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.SaleChannel
import unnamed.SharedPreferenceUtils

/** L5, L6, L7, L9, L15, S25: the lobby's services, points, orders, delivery sheet and presale. */
@RunWith(RobolectricTestRunner::class)
class LobbyServicesJobsTest {

    /**
     * Read on each access rather than stored, so each test gets the application of its own
     * Robolectric environment.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Puts the points visibility document back to visible, so a test that writes false does
        // not leave the points hidden for the tests that follow.
        FirebaseFirestore.getInstance().collection("nativePuntosVisibility").document("config").set(mapOf("visible" to true))
    }

    /**
     * Stores a session, an order-form association and a home-delivery method with an address, so
     * the lobby starts as a user who has already chosen where orders go; tests call it before
     * launching, so the values are there when the lobby starts.
     */
    private fun saveAddress() {
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-ana", "1", userId = "u-100"), context)
        // commit rather than apply writes synchronously, so the value is in place before the
        // activity launches; l9_userWithAddressGoesStraightToShopping expects the header to show
        // this address and city joined by a comma.
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod",
            """{"address":{"address":"Calle 10 # 20-30","city":"Medellín"},"type":"DO","validateCoverage":false}"""
        ).commit()
    }

    /** The lobby once its service bar holds the parametrization's services. */
    private fun lobbyOf(home: Activity): LobbyFragment {
        // Kept for attemptedAction, which looks up the nav controller on this activity;
        // attemptedAction before any lobbyOf in a test makes home!! throw.
        this.home = home
        val lobby = AppDriver.lobby(home)
        // The service bar fills after launch; tapping before itemCount is above zero would find no
        // position for any service name.
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        return lobby
    }

    /** Taps the item of [list] at [position], laying it out first. */
    private fun tapItem(list: RecyclerView, position: Int) {
        // A RecyclerView only binds holders for rows it has laid out, so the list is scrolled
        // first; otherwise findViewHolderForAdapterPosition can return null and the !! below
        // throws.
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // A short settle after the click lets the resulting navigation, sheet or panel change take
        // effect before the caller inspects it.
        AppDriver.settle(300)
    }

    private fun tapService(lobby: LobbyFragment, name: String) {
        // The first service with that display name wins; indexOfFirst gives -1 when none matches,
        // which fails the assertion with the name in its message.
        val position = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == name }
        assertTrue("service $name", position >= 0)
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, position)
    }

    private fun tapStoreService(lobby: LobbyFragment, name: String) {
        // Same lookup as tapService, but in the store-services list inside the details panel,
        // which the tests only reach after tapping the Servicios service.
        val position = lobby.storeServicesAdapter.items.indexOfFirst { it.name == name }
        assertTrue("option $name", position >= 0)
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, position)
    }

    /**
     * Set by lobbyOf and read only by attemptedAction; null until the first lobbyOf of a test.
     */
    private var home: Activity? = null

    /**
     * What a tap leads to, by its id name: the screen it opens (then back to the lobby), or the
     * action it asks for when that screen is not in the build yet.
     */
    private fun attemptedAction(tap: () -> Unit): String? = try {
        tap()
        // The nav host inside the lobby activity; if the tap navigated, its current destination is
        // the opened screen.
        val navController = Navigation.findNavController(home!!, R.id.nav_host_fragment_lobby)
        // A tap that stays on navigation_home yields null. Otherwise the stack is popped back to
        // home, keeping home itself, and settled so the next tap in a loop starts from the lobby;
        // the popped destination's entry name, such as checkPriceFragment, is returned.
        navController.currentDestination?.takeIf { it.id != R.id.navigation_home }?.let {
            navController.popBackStack(R.id.navigation_home, false)
            AppDriver.settle(300)
            home!!.resources.getResourceEntryName(it.id)
        }
    } catch (e: IllegalArgumentException) {
        // Navigating to an id the graph lacks throws IllegalArgumentException naming it; the regex
        // takes the word after id/, so a message holding id/soatLobbyFragment yields
        // soatLobbyFragment, and no match gives null.
        Regex("id/(\\w+)").find(e.message ?: "")?.groupValues?.get(1)
    }

    /** The sheet shown under [tag], by the activity or by the lobby (inside the nav host). */
    private fun sheet(home: Activity, tag: String): DialogFragment? =
        ((home as FragmentActivity).supportFragmentManager.findFragmentByTag(tag)
            ?: AppDriver.lobby(home).parentFragmentManager.findFragmentByTag(tag)) as? DialogFragment

    @Test
    fun l5_pcoServiceShowsThePointsBalance() {
        // The panel is checked GONE before the tap, so its later visibility can only come from the
        // tap and the balance request.
        val lobby = lobbyOf(AppDriver.launchSignedIn())
        val panel = lobby.fragmentLobbyBinding.layoutPco
        assertEquals(View.GONE, panel.root.visibility)
        tapService(lobby, "Puntos Colombia")
        AppDriver.settle { panel.textViewPcoPoints.text.contains("1250") }
        assertEquals(View.VISIBLE, panel.root.visibility)
        assertEquals("1250 puntos", panel.textViewPcoPoints.text.toString())
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "getbalanceprofilepuntoscolombia" })
    }

    @Test
    fun l5_balanceStaysHiddenWhenFirestoreTurnsPointsOff() {
        // Written before launch, so the flag is already false when the lobby starts; tearDown
        // restores it.
        FirebaseFirestore.getInstance().collection("nativePuntosVisibility").document("config").set(mapOf("visible" to false))
        val lobby = lobbyOf(AppDriver.launchSignedIn())
        tapService(lobby, "Puntos Colombia")
        // A fixed settle rather than a condition, since the expected outcome is that nothing
        // changes.
        AppDriver.settle(1000)
        assertEquals(View.GONE, lobby.fragmentLobbyBinding.layoutPco.root.visibility)
    }

    @Test
    fun l6_openOrderBannerOpensTheOrder() {
        val lobby = lobbyOf(AppDriver.launchSignedIn())
        // Open orders load after launch; the hasOrders mark on the orders item is only checked
        // once the list is non-empty.
        AppDriver.settle { lobby.lobbyViewModel.openOrders.value?.isNotEmpty() == true }
        assertTrue(lobby.itemListServiceBarAdapter.services.first { it.name == "Mis pedidos" }.hasOrders == true)
        tapService(lobby, "Mis pedidos")
        val banner = lobby.fragmentLobbyBinding.layoutOpenOrders.root
        // Child 1 of the flipper holds the open-orders banner, while l7_walletOptionOpensTheWallet
        // expects child 0 for the wallet options.
        assertEquals(1, lobby.fragmentLobbyBinding.viewFlipperServiceDetails.displayedChild)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("orderDetailFragment", attemptedAction { banner.performClick() })
    }

    @Test
    fun l6_visitorIsAskedToSignInForOrders() {
        val home = AppDriver.launchGuest()
        val lobby = lobbyOf(home)
        tapService(lobby, "Mis pedidos")
        // A guest tap starts AuthenticationActivity instead of expanding the details panel, which
        // stays GONE.
        assertEquals(AuthenticationActivity::class.java.name, shadowOf(home).nextStartedActivity?.component?.className)
        assertEquals(View.GONE, lobby.fragmentLobbyBinding.constraintLayoutDetailsService.visibility)
    }

    @Test
    fun l7_storeServicesOpenTheirScreens() {
        // With an address saved, the Compras option navigates rather than opening the
        // delivery-method sheet, as the l9 tests show.
        saveAddress()
        val lobby = lobbyOf(AppDriver.launchSignedIn())
        tapService(lobby, "Servicios")
        assertEquals(View.VISIBLE, lobby.fragmentLobbyBinding.constraintLayoutDetailsService.visibility)
        val expected = mapOf(
            "Turno en caja" to "turnDependenciesListFragment",
            "Chequeador de precios" to "checkPriceFragment",
            "Encuéntranos" to "findUsFragment",
            // The healthy-life splash goes on to the welcome as soon as the client lookup answers.
            "Vida saludable" to "healthyLife(Splash|Welcome)Fragment",
            "SOAT" to "soatLobbyFragment",
            "Mi descuento" to "newMyDiscountHostFragment",
            "Compras" to "myShoppingHomeFragment2",
            "Láminas" to "stickersFragment",
            "Moda" to "fashion_home_fragment",
            "Puntos Colombia" to "puntosColombiaFragment"
        )
        for ((name, action) in expected) {
            // attemptedAction pops back to home after each option, which may hide the details
            // panel, so Servicios is tapped again whenever the panel is not visible before the
            // next option.
            if (lobby.fragmentLobbyBinding.constraintLayoutDetailsService.visibility != View.VISIBLE) tapService(lobby, "Servicios")
            val attempted = attemptedAction { tapStoreService(lobby, name) }
            // Each expected value is a regex; orEmpty turns a null result into an empty string,
            // which none of them match, and the message shows what was reached.
            assertTrue("$name: $attempted", attempted.orEmpty().matches(Regex(action)))
        }
    }

    @Test
    fun l7_moreServicesSheetOpensAService() {
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyOf(home)
        tapService(lobby, "Más servicios")
        // sheet() looks in the activity's fragment manager first, then in the lobby's parent
        // manager.
        val sheet = sheet(home, "LobbyFragmentServicesBottomSheet")
        assertNotNull(sheet)
        val list = sheet!!.requireView().findViewById<RecyclerView>(R.id.recyclerView_allServices)
        // A rotation makes the open sheet again from its class alone.
        sheet.parentFragmentManager.fragmentFactory.instantiate(home.classLoader, sheet.javaClass.name)
        // The position comes from the lobby's servicesBottomSheet list while the tap goes to the
        // sheet's own RecyclerView, so both must list services in the same order.
        val position = lobby.servicesBottomSheet.services.indexOfFirst { it.name == "Turno en caja" }
        assertEquals("turnDependenciesListFragment", attemptedAction { tapItem(list, position) })
    }

    @Test
    fun l7_walletOptionOpensTheWallet() {
        val lobby = lobbyOf(AppDriver.launchSignedIn())
        tapService(lobby, "Billetera")
        // Child 0 of the flipper is the wallet options list.
        assertEquals(0, lobby.fragmentLobbyBinding.viewFlipperServiceDetails.displayedChild)
        val options = lobby.fragmentLobbyBinding.layoutWalletServices.recyclerViewServices
        tapItem(options, lobby.walletServicesAdapter.items.indexOfFirst { it.name == "Mi billetera" })
        // This option is checked through the view model rather than attemptedAction: it posts a
        // wallet navigate event and sets walletState to true.
        assertEquals("wallet", lobby.lobbyViewModel.navigateEvent.value?.peekContent())
        assertEquals(true, lobby.lobbyViewModel.walletState.value)
    }

    @Test
    fun s25_outOfServiceServiceOpensThePageThatEmailsSupport() {
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyOf(home)
        tapService(lobby, "Mantenimiento")
        val navController = lobby.findNavController()
        // The maintenance service navigates within the lobby's own nav controller.
        assertEquals(R.id.outOfServiceFragment, navController.currentDestination?.id)
        AppDriver.settle(500)
        // Here the page shows the default out-of-service string, while
        // l15_closedStoreBannerOpensOnceTheLobbyLoads expects a banner's own description.
        assertTrue(AppDriver.texts(home).contains(home.getString(R.string.out_of_service_default)))
        home.findViewById<View>(R.id.emailSupport).performClick()
        // The support button starts a chooser wrapping an ACTION_SEND intent whose first
        // EXTRA_EMAIL recipient must be the email_support string.
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals(home.getString(R.string.email_support), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
    }

    @Test
    fun l9_visitorChoosesADeliveryMethodBeforeShopping() {
        val home = AppDriver.launchGuest()
        val lobby = lobbyOf(home)
        // Without an address the header asks where the order goes.
        assertTrue(AppDriver.texts(home).containsAll(listOf("Hola", home.getString(R.string.lobby_header_no_address))))
        // A guest with no address gets the delivery-method sheet instead of navigation.
        tapService(lobby, "Compras")
        val sheet = sheet(home, "HomeMyShoppingDeliveryMethodsBottomMenu")
        assertNotNull(sheet)
        // isVisible checks that the sheet is shown, not only added to a manager.
        assertTrue(sheet!!.isVisible)
    }

    @Test
    fun l9_userWithAddressGoesStraightToShopping() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyOf(home)
        // The header shows the chosen address.
        assertEquals("Calle 10 # 20-30, Medellín", lobby.fragmentLobbyBinding.widgetHeader.textViewAddress.text.toString())
        assertEquals(View.VISIBLE, lobby.fragmentLobbyBinding.widgetHeader.textViewAddress.visibility)
        // With an address, Compras navigates directly and the delivery sheet is never added, so
        // sheet() then finds nothing.
        assertEquals("myShoppingHomeFragment2", attemptedAction { tapService(lobby, "Compras") })
        assertNull(sheet(home, "HomeMyShoppingDeliveryMethodsBottomMenu"))
    }

    @Test
    fun l15_preSaleFlagOpensThePreSaleOnce() {
        saveAddress()
        // The presale flag is a preference written before launch.
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("flagPreventa", true).commit()
        val home = AppDriver.launchSignedIn()
        lobbyOf(home)
        // The legal sheet, tagged preventa-legal, appears after the lobby loads.
        AppDriver.settle { sheet(home, "preventa-legal") != null }
        assertNotNull(sheet(home, "preventa-legal"))
        // The flag is removed once handled, so one setting of it opens the presale only once.
        assertFalse(SharedPreferenceUtils.getPreferences(context).contains("flagPreventa"))
    }

    @Test
    fun l15_preSaleWaitsForADeliveryAddress() {
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("flagPreventa", true).commit()
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyOf(home)
        AppDriver.settle(1000)
        // Without an address no sheet is shown, yet the flag is still removed and isPreSaleActive
        // is true, so the presale is held rather than dropped.
        assertNull(sheet(home, "preventa-legal"))
        assertTrue(lobby.lobbyViewModel.isPreSaleActive)
        assertFalse(SharedPreferenceUtils.getPreferences(context).contains("flagPreventa"))
    }

    @Test
    fun l15_closedStoreBannerOpensOnceTheLobbyLoads() {
        // A sale channel and a closed banner item are stored before launch; a mantenimiento route
        // with isOpen false is expected to lead to outOfServiceFragment.
        SharedPreferenceUtils.saveSaleChannel(SaleChannel("1", "Nacional"), context)
        SharedPreferenceUtils.saveBannerItem(
            BannerItem(route = "mantenimiento", outOfServiceDescription = "Tienda cerrada por inventario", isOpen = false),
            context
        )
        val home = AppDriver.launchSignedIn() as FragmentActivity
        // The nav controller is taken straight from the activity's NavHostFragment, since this
        // test never goes through lobbyOf.
        val navController = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController
        AppDriver.settle { navController.currentDestination?.id == R.id.outOfServiceFragment }
        assertEquals(R.id.outOfServiceFragment, navController.currentDestination?.id)
        AppDriver.settle(500)
        // The page shows the banner's own description, and the stored banner is cleared once it
        // has been shown.
        assertTrue(AppDriver.texts(home).contains("Tienda cerrada por inventario"))
        assertNull(SharedPreferenceUtils.getBannerItem(context))
    }
}
