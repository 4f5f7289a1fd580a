/*
 * Covers profile and account features at two levels. The UI tests launch the signed-in home, open
 * the profile from the lobby's button and follow its items into cards, legal terms, order history
 * and order detail; they assert on the lobby nav host's primary fragment and its current
 * destination. The service tests call ProfileRepository and OrderQualifyRepository directly and
 * check the shared ProfileState and backend users. await turns each callback-style repository call
 * into a return value: it stores whatever either callback passes and settles until that value
 * arrives, with the NONE sentinel letting null count as a real answer.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonObject
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrdersRecieveOrderFragment
import com.syverio.appcompania.views.orders.fragments.OrderDetailFragment
import com.syverio.appcompania.views.orders.fragments.OrdersListFragment
import com.syverio.appcompania.views.profile.fragments.CreditCardFragment
import com.syverio.appcompania.views.profile.fragments.LegalTermsFragment
import com.syverio.appcompania.views.profile.fragments.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import repository.orderQualify.OrderQualifyRepository
import repository.profile.ProfileRepository
import stubs.backend.ProfileState
import unnamed.ApiResult
import unnamed.Environment
import unnamed.MyShoppingDeliveryMethodsBottomMenu
import unnamed.OrderFormRepository
import unnamed.OrderGroupDetailRequest
import unnamed.OrderQualifyRequest
import unnamed.SaveDataLoginRequest
import unnamed.ServiceError
import unnamed.SharedPreferenceUtils

/**
 * L9, P1, P3, P4, P9, P11, P12, P13, P14, P16, X10: the delivery-method menu from the lobby, the profile menu,
 * the order history, and the profile services with no screen (order rating, account deletion,
 * order groups, push topics and login date).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileJobsTest {

    /**
     * A getter, so each read returns the application of the current test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Looks the lobby's nav host up again on every call instead of keeping a reference.
     */
    private fun lobbyNav(home: Activity): NavController =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    /** The fragment the lobby's graph shows now. */
    private fun shown(home: Activity): Fragment? =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** Taps a lobby service by its name, laying its item out first. */
    private fun tapService(home: Activity, name: String) {
        val lobby = AppDriver.lobby(home)
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        // indexOfFirst gives -1 for an unknown name. The holder wait then times out and the !!
        // fails the test.
        val position = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == name }
        val list = lobby.fragmentLobbyBinding.recyclerViewServicebar
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** The shopping home comes with another part of the app: an empty screen stands for it in the lobby's graph. */
    private fun menu(home: Activity): MyShoppingDeliveryMethodsBottomMenu? =
        (home as FragmentActivity).supportFragmentManager.findFragmentByTag("HomeMyShoppingDeliveryMethodsBottomMenu") as? MyShoppingDeliveryMethodsBottomMenu

    /**
     * Gathers non-blank TextView texts depth-first from the given view down.
     */
    private fun texts(view: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // A view that is not VISIBLE ends the walk of its whole branch, so texts inside a
            // hidden container are left out even when their own visibility is VISIBLE.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /**
     * link becomes the intent the app is launched with, so a test can start from a deep link.
     */
    private fun openProfile(link: android.content.Intent? = null): Pair<Activity, ProfileFragment> {
        val home = AppDriver.launchSignedIn(link)
        val lobby = AppDriver.lobby(home)
        lobby.fragmentLobbyBinding.root.findViewById<View>(R.id.button_profile).performClick()
        // Waits until the profile's orders LiveData holds a value, so the orders have loaded by
        // the time the fragment is returned.
        AppDriver.settle { (shown(home) as? ProfileFragment)?.viewModel?.ordersLiveData?.value != null }
        return home to shown(home) as ProfileFragment
    }

    private fun <T> await(call: (done: (T) -> Unit) -> Unit): T {
        // Starts as the private NONE object, so an answer of null can be told apart from no
        // answer.
        var result: Any? = NONE
        call { result = it }
        // Waits up to 5000 ms. If nothing arrives, the assert fails with the message no answer.
        AppDriver.settle(5000) { result !== NONE }
        assertTrue("no answer", result !== NONE)
        // The cast is unchecked, so a wrong T surfaces only where the value is used. That is why
        // the tests ask for Any? and cast the value themselves.
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    @Test
    fun l9_p9_deliveryMenuChoosesTheSavedAddressAndGoesShopping() {
        // A returning user: the menu takes the default address the service keeps.
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("isFirstGetDelivery", false).commit()
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-ana", "1", userId = "u-100"), context)
        val home = AppDriver.launchSignedIn()
        // With isFirstGetDelivery false, tapping Compras should reach the shopping home with no
        // delivery menu left visible.
        tapService(home, "Compras")
        AppDriver.settle { lobbyNav(home).currentDestination?.id == R.id.myShoppingHomeFragment2 }
        assertEquals(R.id.myShoppingHomeFragment2, lobbyNav(home).currentDestination?.id)
        // The default address from the service is stored locally as a delivery method of type DO
        // with address a-1, and its street is copied into the local order form's shipping data.
        val method = SharedPreferenceUtils.getDeliveryMethod(context)!!
        assertEquals("DO", method.type)
        assertEquals("a-1", method.address?.id)
        assertEquals("Calle 10 # 20-30", OrderFormRepository().getLocalOrderForm(context)?.shippingData?.addresse?.address)
        // The addresses request carries the bearer iaccess-ana, not the session token saved above.
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "getAddresses" && it.bearer == "iaccess-ana" })
        // Passes whether the menu was never added or is added but hidden.
        assertNull(menu(home)?.takeIf { it.isVisible })
    }

    @Test
    fun p1_profileShowsTheUserHerOrdersAndAddresses() {
        val (home, profile) = openProfile()
        AppDriver.settle { profile.binding.addressItem.ordersItem.visibility == View.VISIBLE }
        val shownTexts = AppDriver.texts(home)
        assertTrue(shownTexts.contains("Ana Gómez"))
        assertTrue(shownTexts.contains("ana@correo.co"))
        // Three orders come back for this user, the same count the history shows in p11.
        assertEquals(3, profile.viewModel.ordersAdapter.itemCount)
        assertTrue(shownTexts.contains("2 direcciones guardadas"))
        AppDriver.screenshot(home, java.io.File("target/screens/p1_profile.png"))
        // "See all my orders" opens the order history.
        profile.binding.ordersButton.performClick()
        AppDriver.settle { shown(home) is OrdersListFragment }
        assertEquals(R.id.ordersListFragment, lobbyNav(home).currentDestination?.id)
    }

    @Test
    fun p1_unavailableItemsSayWhy() {
        val (_, profile) = openProfile()
        AppDriver.settle { profile.binding.addressItem.ordersItem.visibility == View.VISIBLE }
        profile.binding.addressItem.ordersItem.performClick()
        // Read with no settle after the click, so the dialog must already be shown when the click
        // returns.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        assertEquals("Esta función no está disponible por ahora.", org.robolectric.Shadows.shadowOf(dialog).message.toString())
    }

    @Test
    fun p3_savedCardsListTheUsersCards() {
        val (home, profile) = openProfile()
        profile.binding.accountItem.itemLayout.performClick()
        // Waits for loading to turn false, not only for the fragment, so the adapter count below
        // covers the loaded cards.
        AppDriver.settle { (shown(home) as? CreditCardFragment)?.viewModel?.loading?.value == false }
        val cards = shown(home) as CreditCardFragment
        assertEquals(2, cards.viewModel.adapter.itemCount)
        AppDriver.settle(300)
        val shownTexts = AppDriver.texts(home)
        assertTrue(shownTexts.contains("VISA"))
        assertTrue(shownTexts.contains("Terminada en 4242"))
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "getpayments" && it.bearer == "iaccess-ana" })
        AppDriver.screenshot(home, java.io.File("target/screens/p3_cards.png"))
        // The header's back button returns to the profile destination, which is checked below.
        cards.binding.header.backButton.performClick()
        AppDriver.settle { shown(home) is ProfileFragment }
        assertEquals(R.id.navigation_profile, lobbyNav(home).currentDestination?.id)
    }

    @Test
    fun p4_legalTermsListTheDocumentsAndOpenThem() {
        val (home, profile) = openProfile()
        profile.binding.helpItem.itemLayout.performClick()
        // The wait needs exactly three documents; two of them are then checked by title.
        AppDriver.settle { (shown(home) as? LegalTermsFragment)?.adapter?.itemCount == 3 }
        val terms = shown(home) as LegalTermsFragment
        AppDriver.settle(300)
        assertTrue(AppDriver.texts(home).containsAll(listOf("Términos y condiciones", "Política de privacidad")))
        AppDriver.screenshot(home, java.io.File("target/screens/p4_legal_terms.png"))
        val list = terms.binding.recyclerView
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // nextStartedActivity removes the intent from the shadow's queue. The document's URL
        // travels in the webview extra.
        val web = org.robolectric.Shadows.shadowOf(home).nextStartedActivity
        assertEquals("https://appcompania.example/legal/terminos-y-condiciones", web.getStringExtra("webview"))
    }

    @Test
    fun p4_accountFormLinksReadTheLegalTerms() {
        // AppDriver.launch with no session returns AuthenticationActivity. Its subtitleText and
        // buttonText values hold the terms and privacy URLs.
        val access = AppDriver.launch() as com.syverio.appcompania.views.initialaccess.activities.AuthenticationActivity
        AppDriver.settle { access.buttonText.value != null }
        assertEquals("https://appcompania.example/legal/terminos-y-condiciones", access.subtitleText.value)
        assertEquals("https://appcompania.example/legal/politica-de-privacidad", access.buttonText.value)
    }

    @Test
    fun p11_orderHistoryShowsTheFirstPageAndMoreRemain() {
        val (home, profile) = openProfile()
        profile.binding.ordersButton.performClick()
        AppDriver.settle { (shown(home) as? OrdersListFragment)?.viewModel?.loading?.value == false }
        val list = shown(home) as OrdersListFragment
        // First page of three orders with 1301-01 at position 0. The action button stays visible.
        assertEquals(3, list.viewModel.adapter.itemCount)
        assertEquals("1301-01", list.viewModel.adapter.orders[0].orderId)
        assertEquals(View.VISIBLE, list.binding.actionButton.visibility)
        assertTrue(AppDriver.texts(home).any { it.startsWith("Pedido 1302-01") })
        AppDriver.screenshot(home, java.io.File("target/screens/p11_orders.png"))
        // Back returns to the profile.
        list.binding.toolbarLayout.backButton.performClick()
        AppDriver.settle { shown(home) is ProfileFragment }
        assertEquals(R.id.navigation_profile, lobbyNav(home).currentDestination?.id)
    }

    @Test
    fun p12_anOrdersDetailShowsItsProductsAndTracking() {
        // Opened with a tracking link: my orders open that order's detail and its tracking.
        val link = "https://www.store.example/seguimiento?orderId=1302-01"
        // The tracking link is the launch intent. Opening my orders then goes to that order's
        // detail and starts its tracking web view.
        val (home, profile) = openProfile(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)))
        profile.binding.ordersButton.performClick()
        // peekNextStartedActivity leaves the intent in the queue, so nextStartedActivity below
        // still gets it.
        AppDriver.settle { shown(home) is OrderDetailFragment && org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null }
        assertTrue(AppDriver.texts(home).contains("Pedido v1302-01"))
        val tracking = org.robolectric.Shadows.shadowOf(home).nextStartedActivity
        assertEquals(link, tracking.getStringExtra("webview"))
        assertEquals(home.getString(R.string.sigue_tu_pedido), tracking.getStringExtra("title"))
        (shown(home) as OrderDetailFragment).binding.toolbarLayout.backButton.performClick()
        // Back from the linked detail lands on the list. Waiting for all three orders means there
        // is a row to tap.
        AppDriver.settle { (shown(home) as? OrdersListFragment)?.viewModel?.adapter?.itemCount == 3 }
        val list = (shown(home) as OrdersListFragment).binding.ordersRecycler
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppDriver.settle { shown(home) is OrderDetailFragment }
        val detail = shown(home) as OrderDetailFragment
        // A short pause, so the detail's texts are bound before the snapshot.
        AppDriver.settle(500)
        val shownTexts = AppDriver.texts(home)
        assertTrue(shownTexts.contains("Pedido v1301-01"))
        assertTrue(shownTexts.contains("Arroz Diana 5 kg"))
        assertTrue(shownTexts.any { it.contains("Tu pedido va en camino") })
        // The order opened from position 0 lists two products.
        assertEquals(2, detail.viewModel.productsAdapter.itemCount)
        AppDriver.screenshot(home, java.io.File("target/screens/p12_order_detail.png"))
        // "Need help?" opens the help web view.
        detail.binding.actionButton.performClick()
        AppDriver.settle(300)
        val help = org.robolectric.Shadows.shadowOf(home).nextStartedActivity
        assertEquals(com.syverio.appcompania.views.common.activities.GenericWebViewActivity::class.java.name, help.component?.className)
        assertEquals(home.getString(R.string.necesitas_ayuda_url), help.getStringExtra("webview"))
    }

    @Test
    fun p13_ratingADeliveredOrderIsSavedAndChecked() {
        AppDriver.backend()
        val repository = OrderQualifyRepository()
        // The success callback passes nothing and reports true, while the failure callback passes
        // its error object, so the two outcomes differ.
        val rated = await<Any?> { done ->
            repository.orderQualify(Environment.PROD, OrderQualifyRequest("1302-01", 5, "Todo llegó bien"), "iaccess-ana", "access-ana", "exito",
                { done(true) }, { done(it) })
        }
        assertEquals(true, rated)
        // ProfileState keeps each rating as JSON. One entry must carry this order id and a score
        // of 5.
        assertTrue(ProfileState.ratings.any { it.get("orderId").asString == "1302-01" && it.get("qualification").asInt == 5 })
        // Here the success callback passes a value, which must be true for the order just rated.
        val checked = await<Any?> { done ->
            repository.checkOrderQualify(Environment.PROD, "1302-01", "iaccess-ana", "access-ana", "exito", { done(it) }, { done(it) })
        }
        assertEquals(true, checked)
    }

    @Test
    fun p13_aCanceledOrderCannotBeRated() {
        AppDriver.backend()
        val result = await<Any?> { done ->
            OrderQualifyRepository().orderQualify(Environment.PROD, OrderQualifyRequest("1303-01", 4, ""), "iaccess-ana", "access-ana", "exito",
                { done(true) }, { done(it) })
        }
        // A refused rating reaches the failure callback as an ApiResult, and the service's reason
        // is its first error's message.
        assertTrue(result is ApiResult)
        assertEquals("Solo se califican pedidos entregados", (result as ApiResult).errors.first().message)
    }

    @Test
    fun p14_deletingTheAccountRemovesItsLogin() {
        val backend = AppDriver.backend()
        // Another user is built as a backend JSON record with an email, both tokens and a profile
        // id, then added to the backend's users.
        val carla = JsonObject().apply {
            addProperty("email", "carla@correo.co")
            add("tokens", JsonObject().apply {
                addProperty("iaccessToken", "iaccess-carla")
                addProperty("accessToken", "access-carla")
            })
            add("profile", JsonObject().apply { addProperty("id", "u-300") })
        }
        backend.users.add(carla)
        val deleted = await<Any?> { done ->
            ProfileRepository().deleteUserAccount("carla@correo.co", Environment.PROD, "iaccess-carla", "access-carla", "exito", { done(true) }, { done(it) })
        }
        assertEquals(true, deleted)
        // After the deletion the backend finds no user for that iaccess token, and ProfileState
        // records the email.
        assertNull(backend.userByToken("iaccess-carla"))
        assertTrue(ProfileState.deletedAccounts.contains("carla@correo.co"))
        // Once deleted, the account's session is refused.
        val again = await<Any?> { done ->
            ProfileRepository().deleteUserAccount("carla@correo.co", Environment.PROD, "iaccess-carla", "access-carla", "exito", { done(true) }, { done(it) })
        }
        // A second delete with the same tokens gets the failure callback with a List of errors.
        assertTrue(again is List<*>)
    }

    @Test
    fun p16_orderGroupDetailListsTheSplitOrders() {
        AppDriver.backend()
        // The failure callback takes the errors and a second value, and only the errors are passed
        // on.
        val group = await<Any?> { done ->
            ProfileRepository().orderGroupDetail(Environment.PROD, "iaccess-ana", "access-ana", "exito", OrderGroupDetailRequest("1304"),
                { done(it) }, { errors, _ -> done(errors) })
        }
        group as unnamed.OrderGroupDetailData
        assertEquals("1304", group.orderGroupId)
        assertEquals(listOf("1304-01", "1304-02"), group.orders.map { it.orderId })
    }

    @Test
    fun x10_pushTopicsLoginDateAndAddressCoverage() {
        AppDriver.backend()
        val repository = ProfileRepository()
        val topics = await<Any?> { done ->
            repository.getTopics(Environment.PROD, "device-1", "iaccess-ana", "access-ana", "exito", { done(it) }, { done(it) })
        }
        assertEquals(listOf("promociones", "pedidos", "medellin"), (topics as unnamed.Topics).topics)
        val date = await<Any?> { done ->
            repository.saveDateLogin(Environment.PROD, SaveDataLoginRequest("ana@correo.co"), "iaccess-ana", "access-ana", "exito", { done(it) }, { done(it) })
        }
        // The saved login date must equal today's ISO date, and the same value is kept per email
        // in ProfileState.
        assertEquals(java.time.LocalDate.now().toString(), (date as unnamed.SaveDataLoginResponse).date)
        assertEquals(date.date, ProfileState.loginDates["ana@correo.co"])
        // Without a session the service refuses.
        val refused = await<Any?> { done ->
            repository.getTopics(Environment.PROD, "device-1", "nobody", "nobody", "exito", { done(it) }, { done(it) })
        }
        // A token that matches no user makes getTopics fail with an error list.
        assertTrue(refused is List<*>)
        // A city with coverage answers it, one without the service's "no coverage" error.
        fun coverage(city: String, food: Boolean = true) = await<Any?> { done ->
            val request = unnamed.AddressCoverageRequest(city, "Calle 10 20-30", "exito")
            // food chooses between validateAddressCoverage and validateAddressCoverageNotFood;
            // both get the same request built from the city.
            if (food) repository.validateAddressCoverage(Environment.PROD, request, "iaccess-ana", "access-ana", { done(it) }, { done(it) })
            else repository.validateAddressCoverageNotFood(Environment.PROD, request, "iaccess-ana", "access-ana", { done(it) }, { done(it) })
        }
        assertEquals("COBERTURA_ALIMENTOS_Y_NO_ALIMENTOS", (coverage("Medellín") as unnamed.AddressCoverageResponse).code)
        // A city with no coverage reaches the failure callback with one error, code 404 and
        // message SIN_COBERTURA.
        assertEquals(listOf(ServiceError("404", "SIN_COBERTURA")), coverage("Pasto"))
        assertEquals("COBERTURA_NO_ALIMENTOS", (coverage("Leticia", food = false) as unnamed.AddressCoverageResponse).code)
    }

    companion object {
        /**
         * The sentinel is compared by identity, so no answer, null included, can be mistaken for
         * it.
         */
        private val NONE = Any()
        /** The id of the empty screen standing for the shopping home. */
    }
}
