/*
 * Robolectric tests that open a shopping list from my lists and check its products, its empty
 * state and adding products to the cart. setUp clears the cache and the request log, seeds the
 * stub with two lists for user u-100 and keeps a delivery method. openList launches the signed-in
 * home and saves the session's tokens and order form. It then navigates straight to my lists,
 * selects their second tab and taps the named row, waiting at each step until the list detail
 * fragment's view model has finished loading. Helpers lay the products' RecyclerView out by hand
 * so its rows exist to read, and quantityInCart reads the local order form to see what was added.
 */
package com.syverio.appcompania

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.lists.fragments.ListDetailFragment
import com.syverio.appcompania.views.lists.fragments.MyListsFragment
import com.syverio.appcompania.views.listsmain.fragments.MyListsMainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import stubs.backend.ListsState
import unnamed.AssociationResult
import unnamed.CacheSDK
import unnamed.OrderFormRepository
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import java.time.Duration

/**
 * Li6, Li7: a shopping list opened from my lists (its tab "Mis listas de mercado", a list tapped:
 * MyListsMainFragmentDirections' action with the list's id and name) shows its products, and the
 * selected or all of them go into the cart. No first-commit line opens my lists themselves, so the
 * tests go to their lobby destination from Ana's home (the README says so).
 */
@RunWith(RobolectricTestRunner::class)
class ListDetailJobsTest {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppDriver.backend()
        CacheSDK.database(context).appDatabaseQueries.removeAllCache()
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
        // The seeding runs under ListsState's lock, the same lock the empty-list test takes.
        // "wl-1" holds products 1001 to 1003 and "wl-2" holds 1004.
        synchronized(ListsState) {
            ListsState.lists["u-100"] = mutableListOf(
                ListsState.WishList("wl-1", "Mercado del mes", mutableListOf("1001", "1002", "1003")),
                ListsState.WishList("wl-2", "Asado del domingo", mutableListOf("1004"))
            )
        }
        // A delivery address is kept, so a chosen list opens at once (no delivery-method menu first).
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod", """{"address":{"formattedAddress":"Calle 10 # 20-30"},"type":"DO","validateCoverage":false}"""
        ).commit()
    }

    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /**
     * Each poll first advances the main looper by 50 ms so posted and delayed work runs, then
     * checks the condition.
     */
    private fun waitFor(done: () -> Boolean) = AppDriver.settle {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    private fun navHost(home: FragmentActivity) = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment

    private fun current(home: FragmentActivity) = navHost(home).childFragmentManager.primaryNavigationFragment

    /**
     * Measures the list at an exact width of 1080 and a height of at most 4000, then lays it out
     * at the measured height so rows that fit get child views. It returns the same list for
     * chaining.
     */
    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    /** The rows of my lists' tab, by name. */
    private fun listNames(lists: MyListsFragment): List<String> = laidOut(lists.binding.recyclerView).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.textView_listName).text.toString() }
    }

    /** Ana's home, my lists' market-lists tab, then the list [name] tapped: its screen once loaded. */
    private fun openList(name: String): Pair<FragmentActivity, ListDetailFragment> {
        val home = AppDriver.launchSignedIn() as FragmentActivity
        // The session's tokens and order form, as the login and the lobby keep them.
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana", vtexSegment = "segment-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-lists", "1", userId = "u-100"), context)
        navHost(home).navController.navigate(R.id.myListsMainFragment)
        waitFor { current(home) is MyListsMainFragment }
        val main = current(home) as MyListsMainFragment
        // Index 1 is the second tab; the !! fails if the layout has fewer than two tabs.
        main.binding.tabLayout.getTabAt(1)!!.select()
        // The page counts only once its view exists, because listNames reads its binding.
        fun page() = main.childFragmentManager.fragments.filterIsInstance<MyListsFragment>().firstOrNull()?.takeIf { it.view != null }
        waitFor { page()?.let { name in listNames(it) } == true }
        val lists = page()!!
        // The row's child index serves as its adapter position, which matches because the list is
        // laid out from its first row without scrolling.
        lists.binding.recyclerView.findViewHolderForAdapterPosition(listNames(lists).indexOf(name))!!.itemView.performClick()
        waitFor { current(home) is ListDetailFragment }
        val detail = current(home) as ListDetailFragment
        // Both flags are awaited, so the returned fragment has finished its request and is no
        // longer loading.
        waitFor { detail.listDetailViewModel.isRequestFinished && detail.listDetailViewModel.isLoading.value == false }
        return home to detail
    }

    /** The list's rows (between its header and footer): each product's name. */
    private fun productRows(detail: ListDetailFragment): List<View> = laidOut(detail.binding.recyclerProducts).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.textView_listDetailProductTitle) != null }
    }

    private fun titles(detail: ListDetailFragment) =
        productRows(detail).map { it.findViewById<TextView>(R.id.textView_listDetailProductTitle).text.toString() }

    /**
     * single() requires exactly one child with the selection summary, the footer.
     */
    private fun footer(detail: ListDetailFragment): String = laidOut(detail.binding.recyclerProducts).let { list ->
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.textView_listDetailSelected) }.single().text.toString()
    }

    /**
     * Gives 0 when there is no local order form, no added items, or no item with that id.
     */
    private fun quantityInCart(itemId: String): Int =
        OrderFormRepository().getLocalOrderForm(context)?.items?.add?.firstOrNull { it.id == itemId }?.quantity ?: 0

    /**
     * Native graphics mode makes the screenshot below draw real pixels.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    fun li6_aTappedListShowsItsProducts() {
        val (home, detail) = openList("Mercado del mes")
        assertEquals(R.id.listDetailFragment, navHost(home).navController.currentDestination?.id)
        waitFor { titles(detail).size == 3 }
        assertEquals(listOf("Arroz 1 kg", "Pavo entero", "Aceite de girasol 1 l"), titles(detail))
        assertTrue(AppDriver.texts(home).containsAll(listOf("Mercado del mes", "$ 4500", "$ 38900")))
        // Exactly one products request was made, for list "wl-1" with the bearer "iaccess-ana".
        val asked = requests("wishlistproducts").single()
        assertEquals("wl-1", asked.param("id"))
        assertEquals("iaccess-ana", asked.bearer)
        // The categories come from each product's catalog path.
        assertEquals(listOf("despensa", "carnes"), detail.listDetailViewModel.categories)
        assertEquals(View.GONE, detail.binding.layoutEmptyList.visibility)
        // The list was measured by hand above: it is laid out again before it is drawn.
        detail.binding.recyclerProducts.requestLayout()
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        AppDriver.screenshot(home, java.io.File("target/screens/li6_list_detail.png"))
    }

    @Test
    fun li6_anEmptyListShowsItsEmptyState() {
        // The second seeded list, "Asado del domingo", is emptied before it is opened.
        synchronized(ListsState) { ListsState.lists["u-100"]!![1].products.clear() }
        val (home, detail) = openList("Asado del domingo")
        waitFor { detail.binding.layoutEmptyList.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, detail.binding.layoutEmptyList.visibility)
        assertEquals(emptyList<String>(), titles(detail))
        assertTrue(AppDriver.texts(home).contains("Esta lista a\u00fan no tiene productos"))
    }

    @Test
    fun li7_selectedProductsGoIntoTheCart() {
        val (_, detail) = openList("Mercado del mes")
        waitFor { titles(detail).size == 3 }
        // With nothing selected, nothing is added and the screen says so.
        assertTrue(!detail.binding.buttonAddToCart.isEnabled)
        detail.binding.buttonAddToCart.performClick()
        waitFor { detail.binding.textMessage.visibility == View.VISIBLE }
        assertEquals("Selecciona los productos que quieres agregar", detail.binding.textMessage.text.toString())
        assertEquals(0, quantityInCart("1001"))

        // Rows 0 and 2 are products 1001 and 1003, so 1002 must stay out of the cart.
        productRows(detail)[0].findViewById<CheckBox>(R.id.checkBox_listDetailProduct).performClick()
        productRows(detail)[2].findViewById<CheckBox>(R.id.checkBox_listDetailProduct).performClick()
        waitFor { footer(detail).startsWith("2 ") }
        assertEquals("2 productos seleccionados \u00b7 2 unidades", footer(detail))
        assertTrue(detail.binding.buttonAddToCart.isEnabled)
        // The count taken before the click lets the wait below see a new sync request.
        val syncsBefore = requests("syncorderform").size
        detail.binding.buttonAddToCart.performClick()
        waitFor { quantityInCart("1003") == 1 && requests("syncorderform").size > syncsBefore }
        assertEquals(1, quantityInCart("1001"))
        assertEquals(0, quantityInCart("1002"))
        assertEquals(1, quantityInCart("1003"))
        assertEquals("2 unidades agregadas al carrito", detail.binding.textMessage.text.toString())
        assertTrue(requests("syncorderform").size > syncsBefore)
    }

    @Test
    fun li7_allProductsGoIntoTheCart() {
        val (_, detail) = openList("Mercado del mes")
        waitFor { titles(detail).size == 3 }
        // Laid out so the header at position 0, which holds the select-all box, has a view holder.
        laidOut(detail.binding.recyclerProducts)
        detail.binding.recyclerProducts.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<CheckBox>(R.id.checkBox_listDetailSelectAll).performClick()
        waitFor { footer(detail).startsWith("3 ") }
        assertTrue(productRows(detail).all { it.findViewById<CheckBox>(R.id.checkBox_listDetailProduct).isChecked })
        detail.binding.buttonAddToCart.performClick()
        waitFor { quantityInCart("1002") == 1 }
        assertEquals(listOf(1, 1, 1), listOf("1001", "1002", "1003").map { quantityInCart(it) })
    }
}
