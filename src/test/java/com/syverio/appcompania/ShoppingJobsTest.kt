/*
 * Runs the shopping repositories directly and drives the shopping home through the lobby. The
 * repository tests turn each callback call into a plain value with await, passing its done either
 * as the success or as the error callback, depending on which answer the test expects. The screen
 * tests follow one order of steps. First they save Ana's delivery method, tokens and order form
 * association. Then they launch signed in, tap the lobby's "Compras" service and wait for the home
 * fragment in the lobby's nav host. Assertions read the texts on screen, the current navigation
 * destination and the requests the backend recorded.
 */
package com.syverio.appcompania

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.cart.CartRepository
import repository.catalog.CatalogRepository
import repository.search.SearchRepository
import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingHomeFragment
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment
import java.io.File
import org.robolectric.RuntimeEnvironment
import android.view.View
import unnamed.Address
import unnamed.MyShoppingDeliveryMethodsBottomMenu
import unnamed.OrderFormRepository
import unnamed.AssociationResult
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import unnamed.Environment
import unnamed.RecommendationRequest

/** S1, S22, Se2, X9: the shopping home, and the shopping jobs the repositories answer with no screen. */
@RunWith(RobolectricTestRunner::class)
class ShoppingJobsTest {

    /**
     * Turns a callback-style call into its answer: the lambda handed to call stores the value, and
     * settle polls until answer is no longer null. A call that reports only through its other
     * callback leaves answer null, so the `!!` at the call site fails rather than returning a
     * wrong value.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T? {
        AppDriver.backend()
        var answer: T? = null
        call { answer = it }
        AppDriver.settle { answer != null }
        return answer
    }

    @Test
    fun s22_unitLimitRulesOfThePartner() {
        // The success callback is done and errors are ignored. Rules are picked out by itemId for
        // a single product and by categoryId for a category.
        val limits = await<List<unnamed.UnitLimitRule>> { done ->
            CartRepository().getUnitLimitRules(Environment.PROD, "iaccess-ana", "access-ana", "exito", done, {})
        }
        assertEquals(12, limits!!.first { it.itemId == "1001" }.maxQuantity)
        assertEquals(6, limits.first { it.categoryId == "Licores" }.maxQuantity)
        // The V2 success callback has two parameters, and only the second (the rules, as one
        // String) is forwarded. That is why the check is a substring search for "3001".
        val withRules = await<String> { done ->
            CartRepository().getUnitLimitRulesV2(Environment.PROD, "iaccess-ana", "access-ana", "exito", { _, rules -> done(rules) }, {})
        }
        assertTrue(withRules!!.contains("3001"))
    }

    @Test
    fun s22_aPartnerWithoutRulesGetsAnError() {
        // Partner "otro" has no rules. Here done is the error callback and the success callback is
        // empty, so await yields the error object.
        val error = await<unnamed.UnitLimitRulesError> { done ->
            CartRepository().getUnitLimitRules(Environment.PROD, "iaccess-ana", "access-ana", "otro", {}, done)
        }
        assertFalse(error!!.errors.isEmpty())
    }

    @Test
    fun x9_catalogueExtras() {
        val catalog = CatalogRepository()
        val menu = await<List<unnamed.MenuItem>> { done ->
            catalog.getMenu(Environment.PROD, "iaccess-ana", "access-ana", "exito", "", done, {})
        }
        // Only the children of the "Mercado" entry are checked, by name and in order.
        assertEquals(listOf("Despensa", "Lácteos"), menu!!.first { it.name == "Mercado" }.children.map { it.name })
        val departments = await<List<Any>> { done ->
            catalog.getDepartments(Environment.PROD, 1, "iaccess-ana", "access-ana", "exito", "", { done(it) }, {})
        }
        // Only the count is checked; the department entries are typed as Any.
        assertEquals(3, departments!!.size)
        val recommended = await<List<String>> { done ->
            catalog.getWebRecommendation(Environment.PROD, "iaccess-ana", "access-ana", "exito",
                RecommendationRequest("u-100", listOf("1001")), done, {})
        }
        // The repository hands on the service's answer as it came (one text).
        val answer = com.google.gson.JsonParser.parseString(recommended!!.single()).asJsonObject
        // The parsed text must be an object holding a "recommendations" array of strings, in this
        // order.
        assertEquals(listOf("1002", "1003", "1004"), answer.getAsJsonArray("recommendations").map { it.asString })
        val ratings = await<List<unnamed.RatingSummary>> { done ->
            catalog.getRatingsAndReviewsGraphql(Environment.PROD, "iaccess-ana", "access-ana", "exito", "", "1001", done, {})
        }
        assertNotNull(ratings)
        val rice = ratings!!.first { it.productId == "1001" }
        // The average is a Double, so it is compared with a 0.001 tolerance.
        assertEquals(4.5, rice.average, 0.001)
        assertEquals(2, rice.totalReviews)
        val wishItems = await<List<com.syverio.appcompania.models.fashion.WishListItem>> { done ->
            catalog.getWishListItemsGraphql(Environment.PROD, "iaccess-ana", "access-ana", "exito", "", "u-100", done, {})
        }
        // Wish-list product ids are Ints here, unlike the String ids of the catalogue products.
        assertEquals(listOf(1002, 1003), wishItems!!.map { it.productId })
        val cheapest = await<List<unnamed.Product>> { done ->
            catalog.getDepartmentProducts(Environment.PROD, "Mercado", 0, 1, "OrderByPriceASC", "iaccess-ana", "access-ana", "exito", "", done, {})
        }
        // With "OrderByPriceASC" the answer must hold exactly these two products, the cheaper
        // "1004" first.
        assertEquals(listOf("1004", "1002"), cheapest!!.map { it.id })
        val facets = await<unnamed.DepartmentFacets> { done ->
            catalog.getDepartmentFacets(Environment.PROD, "Mercado", "iaccess-ana", "access-ana", "exito", "", done, {})
        }
        // The facets answer must hold a single facet group, whose value names map to their
        // quantities.
        assertEquals(mapOf("Despensa" to 2, "Lácteos" to 2), facets!!.facets.single().values.associate { it.name to it.quantity })
    }

    @Test
    fun x9_withoutASessionTheCatalogueRefuses() {
        // Empty tokens: success is ignored and the errors arrive through done.
        val errors = await<List<unnamed.ServiceError>> { done ->
            CatalogRepository().getMenu(Environment.PROD, "", "", "exito", "", {}, done)
        }
        assertFalse(errors!!.isEmpty())
    }

    /**
     * Read on each use from Robolectric's application, so the preferences written below are the
     * ones the launched activity reads.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Ana has shopped before: a home-delivery address, a session and her order form association. */
    private fun saveShoppingSession() {
        // The stored method is "DO" with Ana's address, the one the header must show and the
        // delivery sheet picks up.
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(null, Address(id = "a-1", address = "Calle 10 # 20-30", city = "Medellín"), "DO", false), context
        )
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
        OrderFormRepository().createLocalOrderForm(context)
    }

    /** The shopping home the lobby's "Compras" service opens. */
    private fun openShoppingHome(): Pair<Activity, MyShoppingHomeFragment> {
        // This must run before launchSignedIn so the app starts with the session already stored.
        saveShoppingSession()
        val home = AppDriver.launchSignedIn()
        AppDriver.online()
        val lobby = AppDriver.lobby(home)
        // The service list fills after launch, so "Compras" is looked up only once the adapter has
        // items.
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        val position = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Compras" }
        val bar = lobby.fragmentLobbyBinding.recyclerViewServicebar
        bar.scrollToPosition(position)
        // A RecyclerView only has view holders for laid-out rows, so the test scrolls first and
        // then waits up to 1000 for the row to exist before clicking it.
        AppDriver.settle(1000) { bar.findViewHolderForAdapterPosition(position) != null }
        bar.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        // The home fragment is found in the nav host's child manager. The wait is for its view,
        // not just its instance, so the views the tests read exist.
        AppDriver.settle { host.childFragmentManager.fragments.any { it is MyShoppingHomeFragment && it.view != null } }
        return home to host.childFragmentManager.fragments.first { it is MyShoppingHomeFragment } as MyShoppingHomeFragment
    }

    @Test
    fun s1_shoppingHomeShowsBannersDepartmentsAndTheAddress() {
        val (home, shopping) = openShoppingHome()
        assertEquals(R.id.myShoppingHomeFragment2, shopping.findNavController().currentDestination?.id)
        // Departments and banners load separately, so the wait covers one text from each.
        AppDriver.settle { AppDriver.texts(home).contains("Carnes y pescados") && AppDriver.texts(home).contains("Vinos con descuento") }
        AppDriver.screenshot(home, File("target/shopping-home.png"))
        val texts = AppDriver.texts(home)
        assertTrue(texts.containsAll(listOf("Mercado", "Licores", "Carnes y pescados")))
        assertTrue(texts.contains("Frutas y verduras frescas"))
        // A banner switched off in the store front is not shown.
        assertFalse(texts.contains("Promoción vencida"))
        assertTrue(texts.any { it.contains("Calle 10 # 20-30") })
        // The departments request must carry Ana's access token as bearer.
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "departments" && it.bearer == "iaccess-ana" })
        // The header's "Cambiar" opens the delivery-methods sheet; its first screen takes Ana's saved
        // home-delivery address as the way to receive the order, and the sheet closes with it.
        home.findViewById<View>(R.id.changeMyShopping).performClick()
        AppDriver.settle(1000)
        // The sheet is the latest dialog; it already exists but is not showing, because it closed
        // on the saved address.
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(sheet is com.google.android.material.bottomsheet.BottomSheetDialog)
        assertFalse(sheet.isShowing)
        assertFalse(shopping.childFragmentManager.fragments.any { it is MyShoppingDeliveryMethodsBottomMenu })
        // A banner tap is routed: "Vinos con descuento" (route plp) opens its product list.
        val slider = home.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.sliderMain)
        (0 until slider.childCount).map { slider.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.preHomeItemTitle).text == "Vinos con descuento" }.performClick()
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        AppDriver.settle { host.childFragmentManager.fragments.any { it is MyShoppingPLPFragment && it.view != null } }
        assertEquals(R.id.myShoppingPLPFragment2, shopping.findNavController().currentDestination?.id)
        val list = (host.childFragmentManager.fragments.first { it is MyShoppingPLPFragment } as MyShoppingPLPFragment).viewModel
        // The product list's view model must hold the department, its category and the name shown,
        // as taken from the banner's route.
        assertEquals(listOf("Licores", "Vinos", "Vinos"), listOf(list.department, list.departmentCategory, list.categoryNameToShow))
    }

    @Test
    fun se2_mostWantedSearches() {
        // The terms are compared as a list, so their order counts.
        val terms = await<List<String>> { done ->
            SearchRepository().getMostWanted(Environment.PROD, "iaccess-ana", "access-ana", "exito", done, {})
        }
        assertEquals(listOf("arroz", "leche", "huevos", "café", "vino tinto"), terms)
        // Without the app's tokens the search service refuses.
        val errors = await<List<unnamed.ServiceError>> { done ->
            SearchRepository().getMostWanted(Environment.PROD, "", "", "exito", {}, done)
        }
        assertFalse(errors!!.isEmpty())
    }
}
