package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.google.gson.JsonParser
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.viewmodels.common.LocalOrderFormViewModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingCartFragment
import androidx.lifecycle.ViewModelProvider
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.FragmentNavigator
import com.syverio.appcompania.views.search.fragments.SearchFragment
import com.syverio.appcompania.views.myshopping.fragments.HallsAlimentosFragment
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingHomeFragment
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHomeViewModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment
import unnamed.LastCravingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import repository.cart.CartRepository
import repository.search.SearchRepository
import unnamed.Environment
import unnamed.ServiceError
import unnamed.UnitLimitRule
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.CartState
import stubs.backend.FoodState
import unnamed.Address
import unnamed.AssociationResult
import unnamed.OrderFormRepository
import unnamed.OrderItem
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** S19, S20, S22, Se1, Se2, S3, S15: the web checkout, the cart kept in sync, search, the food halls and the last craving. */
@RunWith(RobolectricTestRunner::class)
class ShoppingFoodJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val baseUrl: String get() = System.getProperty("backend.url")!!

    @Before
    fun setUp() {
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
    }

    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /** Ana has shopped before: a home-delivery address, a session and her order form association. */
    private fun saveShoppingSession() {
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(null, Address(id = "a-1", address = "Calle 10 # 20-30", city = "Medellín"), "DO", false), context
        )
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
    }

    /** The lobby's home once its order form is stored in the local order form too. */
    private fun signedInHome(): Activity {
        saveShoppingSession()
        val home = AppDriver.launchSignedIn()
        AppDriver.settle { OrderFormRepository().getLocalOrderFormId(context).isNotEmpty() }
        return home
    }

    private inline fun <reified T : Fragment> shown(home: Activity): T? {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        return host.childFragmentManager.fragments.firstOrNull { it is T && it.view != null } as T?
    }

    /** A request to the stand-in as a page or the app's screens send it; the answer's body. */
    private fun call(url: String, body: String? = null): Pair<Int, String> {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.setRequestProperty("authorization", "Bearer iaccess-ana")
        connection.setRequestProperty("AuthorizationAPP", "access-ana")
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to stream.bufferedReader().readText()
    }

    /** What the shopping screens do when a product is added: the local order form gains it and is synced. */
    private fun syncCart(home: Activity, item: OrderItem): LocalOrderFormViewModel {
        OrderFormRepository().addItemsToLocalOrderForm(context, listOf(item))
        val sync = ViewModelProvider(home as FragmentActivity, AppViewModelFactory(home.application))[LocalOrderFormViewModel::class.java]
        sync.syncOrderForm(false)
        AppDriver.settle { requests("syncorderform").isNotEmpty() && sync.isLoading.value == false }
        return sync
    }

    @Test
    fun s20_localCartIsSyncedWithTheServerCart() {
        val home = signedInHome()
        val orderFormId = OrderFormRepository().getLocalOrderFormId(context)
        syncCart(home, OrderItem("1001", 3, "1"))
        val sent = requests("syncorderform").single().json().getAsJsonObject("orderFormLocal")
        assertEquals(orderFormId, sent.get("orderFormId").asString)
        assertEquals(3, CartState.carts[orderFormId]!!.lines["1001|1"])
        // The server's version of the cart is kept on the device.
        assertEquals(3, OrderFormRepository().getLocalOrderForm(context)!!.items!!.add.single().quantity)
    }

    @Test
    fun s19_webCheckoutPlacesTheOrderAndClearsTheCart() {
        // Under Robolectric a web view's url becomes the last loadUrl, also a "javascript:" one; the
        // checkout pushes the unit limits that way before it reads the url, so they are left out here.
        val limits = FirebaseFirestore.getInstance().collection("appConfig").document("unitLimitRules")
        val saved = limits.get().result.data
        limits.delete()
        try {
            checkout()
        } finally {
            if (saved != null) limits.set(saved)
        }
    }

    private fun checkout() {
        val home = signedInHome()
        val orderFormId = OrderFormRepository().getLocalOrderFormId(context)
        // Ana put two packs of rice in her cart, which the shopping screens sync.
        syncCart(home, OrderItem("1001", 2, "1"))
        AppDriver.lobby(home).fragmentLobbyBinding.widgetHeader.buttonCart.performClick()
        AppDriver.settle { shown<MyShoppingCartFragment>(home) != null }
        val cart = shown<MyShoppingCartFragment>(home)!!
        assertEquals(R.id.myShoppingCartFragment, cart.findNavController().currentDestination?.id)
        AppDriver.settle(300)
        AppDriver.screenshot(home, File("target/food-checkout.png"))

        // The checkout page comes from the backend's host, for Ana's order form.
        val web = cart.binding.webviewMyShoppingCart
        val checkoutUrl = shadowOf(web).lastLoadedUrl
        assertEquals("$baseUrl/checkout-io?orderFormId=$orderFormId", checkoutUrl)
        val page = JsonParser.parseString(call(checkoutUrl).second).asString
        assertTrue(page.contains("Realizar pedido"))

        // The page's button places the order and the page goes to the confirmation.
        val (status, answer) = call("$baseUrl/checkout/placeorder", """{"orderFormId":"$orderFormId"}""")
        assertEquals(200, status)
        val openOrdersAsked = requests("getopenorders").size
        val placedUrl = "$baseUrl/" + JsonParser.parseString(answer).asJsonObject.get("redirect").asString
        web.loadUrl(placedUrl)
        web.webViewClient.onPageFinished(web, placedUrl)
        // The stored cart and its count are dropped once the confirmation page has loaded.
        assertNull(OrderFormRepository().getLocalOrderForm(context))
        AppDriver.settle { requests("getopenorders").size >= openOrdersAsked + 1 }

        assertEquals(mapOf("1001|1" to 2), FoodState.orders.last { it.orderFormId == orderFormId }.lines)
        assertTrue(CartState.carts[orderFormId]!!.lines.isEmpty())
        // The app cleared its cart and asked for Ana's open orders again.
        assertEquals("0", SharedPreferenceUtils.getPreferences(context).getString("cartItemsNumber", null))
        assertEquals("iaccess-ana", requests("getopenorders").last().bearer)
    }

    /** The product list (the plp area's screen) stands in as a blank screen under its id in the lobby's graph. */
    private fun standInProductList(search: SearchFragment) {
        val nav = search.findNavController()
        if (nav.graph.findNode(R.id.myShoppingPLPFragment2) != null) return
        val screen = nav.navigatorProvider.getNavigator(FragmentNavigator::class.java).createDestination()
        screen.id = R.id.myShoppingPLPFragment2
        screen.setClassName(Fragment::class.java.name)
        nav.graph.addDestination(screen)
    }

    /** The search the lobby's search card opens. */
    private fun openSearch(home: Activity): SearchFragment {
        AppDriver.lobby(home).fragmentLobbyBinding.widgetHeader.cardViewSearch.performClick()
        AppDriver.settle { shown<SearchFragment>(home) != null }
        return shown<SearchFragment>(home)!!
    }

    @Test
    fun se1_searchShowsRecentSearchesAndSuggestionsAndOpensResults() {
        SharedPreferenceUtils.getPreferences(context).edit().putString("lastSearchedList", """["leche"]""").commit()
        SharedPreferenceUtils.setLoggedIn(context, true)
        val home = signedInHome()
        val search = openSearch(home)
        assertEquals(R.id.searchFragment, search.findNavController().currentDestination?.id)
        // Ana, signed in, is greeted by name with where her order goes.
        assertEquals("Ana, recibe en Calle 10 # 20-30", search.requireView().findViewById<TextView>(R.id.addressLabel).text.toString())
        AppDriver.settle { AppDriver.texts(home).contains("leche") }
        assertTrue(AppDriver.texts(home).contains("leche"))

        home.findViewById<EditText>(R.id.appCompatEditTextSearchDataEdit).setText("arr")
        AppDriver.settle { AppDriver.texts(home).contains("arroz integral") }
        AppDriver.screenshot(home, File("target/food-search.png"))
        assertTrue(AppDriver.texts(home).containsAll(listOf("arroz diana 500 g", "arroz integral")))
        assertEquals("iaccess-ana", requests("SearchSuggestions").single().bearer)
        assertTrue(requests("SearchSuggestions").single().path.endsWith("/SearchSuggestions"))

        // A suggestion is stored as a recent search and its products open in the list.
        standInProductList(search)
        AppDriver.texts(home)
        findText(home, "arroz integral")!!.performClick()
        AppDriver.settle(300)
        val nav = search.findNavController()
        assertEquals(R.id.myShoppingPLPFragment2, nav.currentDestination?.id)
        assertEquals("arroz integral", nav.currentBackStackEntry?.arguments?.getString("searchKeyword"))
        assertEquals("""["arroz integral","leche"]""", SharedPreferenceUtils.getPreferences(context).getString("lastSearchedList", null))
    }

    @Test
    fun se1_anEmptySearchAsksForNothingAndStoresNothing() {
        SharedPreferenceUtils.getPreferences(context).edit().remove("lastSearchedList").commit()
        val home = signedInHome()
        val search = openSearch(home)
        home.findViewById<EditText>(R.id.appCompatEditTextSearchDataEdit).setText("   ")
        AppDriver.settle(500)
        home.findViewById<View>(R.id.searchIcon).performClick()
        AppDriver.settle(300)
        assertTrue(requests("SearchSuggestions").isEmpty())
        assertNull(SharedPreferenceUtils.getPreferences(context).getString("lastSearchedList", null))
        assertEquals(R.id.searchFragment, search.findNavController().currentDestination?.id)
    }

    private fun findText(home: Activity, text: String): View? {
        fun walk(view: View): View? {
            if (view is TextView && view.text.toString() == text && view.isShown) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))?.let { return it }
            return null
        }
        return walk(home.window.decorView)
    }

    private fun <T> await(call: ((T) -> Unit) -> Unit): T? {
        AppDriver.backend()
        var answer: T? = null
        call { answer = it }
        AppDriver.settle { answer != null }
        return answer
    }

    @Test
    fun se2_mostWantedSearchesOfThePartner() {
        val terms = await<List<String>> { done ->
            SearchRepository().getMostWanted(Environment.PROD, "iaccess-ana", "access-ana", "exito", done, {})
        }
        assertEquals("arroz", terms!!.first())
        val errors = await<List<ServiceError>> { done ->
            SearchRepository().getMostWanted(Environment.PROD, "iaccess-ana", "access-ana", "otro", {}, done)
        }
        assertTrue(errors!!.isNotEmpty())
    }

    @Test
    fun s22_unitLimitsOfTheCart() {
        val limits = await<List<UnitLimitRule>> { done ->
            CartRepository().getUnitLimitRules(Environment.PROD, "iaccess-ana", "access-ana", "exito", done, {})
        }
        assertEquals(6, limits!!.first { it.categoryId == "Licores" }.maxQuantity)
    }

    /**
     * The food halls as Ana reaches them: the lobby's "Compras" service, then the shopping home's
     * "Mercado" department while the store front's AlimentosV2 flag is on (the flag's document is
     * there only for this test, as the other shopping tests take "Mercado" to its categories).
     */
    private fun <T> withFoodHalls(block: (Activity, HallsAlimentosFragment) -> T): T {
        val flag = FirebaseFirestore.getInstance().collection("FeaturesFlags").document("AlimentosV2")
        flag.set(mapOf("enabled" to true))
        try {
            saveShoppingSession()
            OrderFormRepository().createLocalOrderForm(context)
            val home = AppDriver.launchSignedIn()
            AppDriver.online()
            val lobby = AppDriver.lobby(home)
            AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
            val position = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Compras" }
            val bar = lobby.fragmentLobbyBinding.recyclerViewServicebar
            bar.scrollToPosition(position)
            AppDriver.settle(1000) { bar.findViewHolderForAdapterPosition(position) != null }
            bar.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            AppDriver.settle { shown<MyShoppingHomeFragment>(home) != null }
            val shopping = shown<MyShoppingHomeFragment>(home)!!
            val model = ViewModelProvider(shopping, AppViewModelFactory(home.application))[MyShoppingHomeViewModel::class.java]
            AppDriver.settle { model.isAlimentosV2FlagEnabled.value == true && findText(home, "Mercado") != null }
            // The department's card in the shopping home's grid.
            var card: View = findText(home, "Mercado")!!
            while (card.parent !is androidx.recyclerview.widget.RecyclerView) card = card.parent as View
            card.performClick()
            AppDriver.settle { shown<HallsAlimentosFragment>(home) != null }
            val halls = shown<HallsAlimentosFragment>(home)!!
            AppDriver.settle { AppDriver.texts(home).contains("Pavo para la cena") }
            return block(home, halls)
        } finally {
            flag.delete()
        }
    }

    @Test
    fun s3_foodHallsFromTheSettingsAndAHallOpensItsProduct() = withFoodHalls { home, halls ->
        assertEquals(R.id.alimentosCategoryFragment, halls.findNavController().currentDestination?.id)
        AppDriver.screenshot(home, File("target/food-halls.png"))
        val texts = AppDriver.texts(home)
        assertTrue(texts.containsAll(listOf("Pavo para la cena", "Despensa", "Lácteos", "Recetas de la semana")))
        // A hall switched off in the settings is not shown.
        assertTrue("Temporada navideña" !in texts)
        // The hall of a product opens its product page, marked as coming from the food section.
        findText(home, "Pavo para la cena")!!.performClick()
        AppDriver.settle { halls.findNavController().currentDestination?.id == R.id.myShoppingPDPFragment }
        val nav = halls.findNavController()
        assertEquals(R.id.myShoppingPDPFragment, nav.currentDestination?.id)
        assertEquals("1002", nav.currentBackStackEntry?.arguments?.getString("itemId"))
        assertTrue(nav.currentBackStackEntry?.arguments?.getBoolean("fromFood") == true)
    }

    @Test
    fun s3_aHallOfAKindTheAppDoesNotKnowStaysAndACategoryHallOpensItsList() = withFoodHalls { home, halls ->
        findText(home, "Recetas de la semana")!!.performClick()
        AppDriver.settle(500)
        assertEquals(R.id.alimentosCategoryFragment, halls.findNavController().currentDestination?.id)
        assertTrue(AppDriver.texts(home).contains("Despensa"))
        // The "Despensa" hall (its redirect the category path /Mercado/Despensa/) opens its product list.
        findText(home, "Despensa")!!.performClick()
        AppDriver.settle { shown<MyShoppingPLPFragment>(home) != null }
        val nav = halls.findNavController()
        assertEquals(R.id.myShoppingPLPFragment2, nav.currentDestination?.id)
        val list = shown<MyShoppingPLPFragment>(home)!!.viewModel
        assertEquals(listOf("Mercado", "Despensa", "Despensa"), listOf(list.department, list.departmentCategory, list.categoryNameToShow))
    }

    @Test
    fun s15_lastCravingBeforeTheCheckoutAndDismissingItLoadsTheCheckout() {
        // As in S19, the unit limits' "javascript:" load would take the web view's last url.
        val limits = FirebaseFirestore.getInstance().collection("appConfig").document("unitLimitRules")
        val saved = limits.get().result.data
        limits.delete()
        try {
            withFoodHalls { home, _ -> lastCraving(home) }
        } finally {
            if (saved != null) limits.set(saved)
        }
    }

    private fun lastCraving(home: Activity) {
        // The halls' turkey, bought at once from its product page (opened from the food section).
        findText(home, "Pavo para la cena")!!.performClick()
        AppDriver.settle(20000) { shown<MyShoppingPDPFragment>(home)?.pdpViewModel?.productLoaded?.value == true }
        AppDriver.settle(500)
        // Ana's delivery address is covered (the local order form says so).
        val form = OrderFormRepository().getLocalOrderForm(context)!!
        form.hasCoverage = true
        OrderFormRepository().saveLocalOrderForm(context, form)
        shown<MyShoppingPDPFragment>(home)!!.binding.buyNowButton.performClick()
        AppDriver.settle(20000) { shown<MyShoppingCartFragment>(home) != null }
        val cart = shown<MyShoppingCartFragment>(home)!!
        // The screen shows when the store front's settings arrive; the suggestions read below come with
        // the craving's answer, maybe later.
        AppDriver.settle(20000) {
            cart.childFragmentManager.fragments.any {
                it is LastCravingFragment && it.view?.visibility == View.VISIBLE &&
                    it.requireView().findViewById<ViewGroup>(R.id.lastCravingProducts).childCount > 0
            }
        }
        AppDriver.screenshot(home, File("target/food-last-craving.png"))
        // Ana usually takes rice and turkey: those her cart does not hold are suggested.
        // A rotation makes the suggestions again from their class alone.
        cart.childFragmentManager.fragmentFactory.instantiate(home.classLoader, LastCravingFragment::class.java.name)
        val craving = cart.childFragmentManager.fragments.first { it is LastCravingFragment }.requireView()
        val suggested = viewTexts(craving)
        val asked = requests("lastcraving").single().json()
        assertEquals("1020304050", asked.get("customerId").asString)
        val inCart = asked.getAsJsonArray("itemsInCart").map { it.asString }
        assertEquals(OrderFormRepository().getLocalOrderForm(context)!!.items!!.add.map { it.id }.take(inCart.size), inCart)
        assertTrue(suggested.contains("Arroz 1 kg"))
        assertEquals("1002" !in inCart, suggested.contains("Pavo entero"))
        // The checkout waits behind the suggestions.
        val web = cart.binding.webviewMyShoppingCart
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)

        findText(home, "Continuar al pago")!!.performClick()
        AppDriver.settle { cart.childFragmentManager.fragments.none { it is LastCravingFragment } }
        val orderFormId = OrderFormRepository().getLocalOrderFormId(context)
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("$baseUrl/checkout-io?orderFormId=$orderFormId"))
        assertTrue(cart.childFragmentManager.fragments.none { it is LastCravingFragment })
    }

    private fun viewTexts(view: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }
}
