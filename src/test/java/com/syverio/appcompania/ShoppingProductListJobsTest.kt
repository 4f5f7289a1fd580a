/*
 * Drives the app under Robolectric through the shopping jobs: a category's product list with
 * paging, its sort and brand filter, a search term that opens a result list, and cart quantities
 * changed from list cards, including the gate a guest meets when adding liquor. Each test first
 * writes a delivery method, session tokens, an order form association and a local order form to
 * shared preferences, then launches signed in through AppDriver. The navigation helpers find rows
 * by their visible text, wait with AppDriver.settle until a condition holds, then click.
 * Assertions check the screen, the requests recorded by AppDriver.backend() filtered by endpoint,
 * and the cart as stored in the local order form.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingCategoriesFragment
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingHomeFragment
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment
import com.syverio.appcompania.views.search.fragments.SearchFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.Address
import unnamed.AssociationResult
import unnamed.OrderFormRepository
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils

/**
 * S5–S8: a category's product list (paging), its filters and sort, a search's results as a
 * product list, and the cart's quantities from the list with the liquor gate for guests.
 */
@RunWith(RobolectricTestRunner::class)
class ShoppingProductListJobsTest {

    /**
     * The getter fetches the application on every access instead of caching it, so each test gets
     * the application of its own Robolectric environment.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Holds the list's monitor while filtering, so the copy is not taken while a writer that locks
     * the same list is adding to it. filter returns a new list in recorded order, so first() is
     * the earliest matching call and last() the newest.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /** Ana's home-delivery address, session and order form association, saved before launch. */
    private fun saveShoppingSession() {
        // All of these writes happen before launch, so the app finds them when it starts. The
        // first constructor argument is passed as null and the method type as "DO", exactly as
        // given.
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(
                null,
                Address(addressId = "a-1", address = "Calle 10 # 20-30", street = "Calle 10 # 20-30", neighborhood = "Laureles",
                    city = "Medellín", state = "Antioquia", country = "COL", number = "20-30"),
                "DO", false
            ), context
        )
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana", regionId = "region-1"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
        // Creates the local order form that quantityInCart reads. It runs after the association is
        // saved and before launch.
        OrderFormRepository().createLocalOrderForm(context)
        // The logged-in flag is set last. The guest test later sets "loggedGuestUser" on top of it
        // without clearing this flag.
        SharedPreferenceUtils.setLoggedIn(context, loggedIn = true)
    }

    /**
     * Searches the nav host's child fragments, not the activity's, because the screens live inside
     * nav_host_fragment_lobby. A fragment whose view does not exist yet or was destroyed is
     * skipped, so null means no screen of type T is on show, and the settle loops poll for that.
     */
    private inline fun <reified T : Fragment> shown(home: Activity): T? {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        return host.childFragmentManager.fragments.firstOrNull { it is T && it.view != null } as T?
    }

    /**
     * Collects text depth first, in child order. EditText and Button are TextView subclasses, so
     * their text counts too. Hidden views are included, unlike in findText, and views that are
     * neither TextView nor ViewGroup add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Looks only at the RecyclerView's attached children, so a row that is scrolled away or not
     * yet bound gives null, and callers scroll first and then settle. A row matches when any text
     * anywhere inside it equals the given text exactly.
     */
    private fun rowWith(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).contains(text) }

    /** The shown view (of the activity or of a dialog's window) whose text is [text]. */
    private fun findText(root: View, text: String): View? {
        // Requires isShown, so a hidden view with the same text is passed over. The first match in
        // depth-first order wins.
        if (root is TextView && root.text.toString() == text && root.isShown) return root
        // Returns as soon as a child subtree yields a match, so later siblings are not searched.
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Lobby → "Compras" → the department [department] → its category [category]: the product list. */
    private fun openList(home: Activity, department: String, category: String): MyShoppingPLPFragment {
        AppDriver.online()
        val lobby = AppDriver.lobby(home)
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        // If no service is named "Compras", indexOfFirst gives -1. No holder then appears for that
        // position, and the !! below throws once the wait ends.
        val position = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Compras" }
        val bar = lobby.fragmentLobbyBinding.recyclerViewServicebar
        // The service bar recycles its views, so the chip is scrolled into place and its view
        // holder must be bound before its itemView can be clicked.
        bar.scrollToPosition(position)
        AppDriver.settle(1000) { bar.findViewHolderForAdapterPosition(position) != null }
        bar.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle { shown<MyShoppingHomeFragment>(home) != null }
        // Departments are rows of bannerSlider and categories are rows of categoriesRecycler. Each
        // is found by its label text and clicked only after the row is attached.
        val departments = home.findViewById<RecyclerView>(R.id.bannerSlider)
        AppDriver.settle { rowWith(departments, department) != null }
        rowWith(departments, department)!!.performClick()
        AppDriver.settle { shown<MyShoppingCategoriesFragment>(home) != null }
        val categories = home.findViewById<RecyclerView>(R.id.categoriesRecycler)
        AppDriver.settle { rowWith(categories, category) != null }
        rowWith(categories, category)!!.performClick()
        // Waits for the list screen's view model to hold items, not merely for the fragment to
        // exist, because the first page comes from a request. It then settles a further 300 before
        // the fragment is returned.
        AppDriver.settle { shown<MyShoppingPLPFragment>(home)?.viewModel?.plpItemsList?.isNotEmpty() == true }
        AppDriver.settle(300)
        return shown<MyShoppingPLPFragment>(home)!!
    }

    private fun products(list: MyShoppingPLPFragment) = list.binding.productsRecycler

    /** The card of the list that shows [title], scrolled into view. */
    private fun card(list: MyShoppingPLPFragment, title: String): View {
        // The + 1 turns a data index into an adapter position, which fits one row sitting before
        // the products, such as the header whose binding s6 uses. For example, data index 0 is
        // scrolled to position 1. A missing title gives -1 + 1 = 0, which scrolls to the top.
        val position = list.viewModel.plpItemsList.indexOfFirst { it.productTitle == title } + 1
        products(list).scrollToPosition(position)
        // The row is looked up again after the wait rather than reused, because scrolling can bind
        // it to a different child view.
        AppDriver.settle(1000) { rowWith(products(list), title) != null }
        return rowWith(products(list), title)!!
    }

    /**
     * Reads the stored order form, not the screen. A missing form, a missing items.add list or no
     * entry with this id all count as 0, which is how s8 sees the line emptied.
     */
    private fun quantityInCart(itemId: String): Int =
        OrderFormRepository().getLocalOrderForm(context)?.items?.add?.firstOrNull { it.id == itemId }?.quantity ?: 0

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun s5_aCategoryListShowsItsProductsAndLoadsTheSecondPage() {
        saveShoppingSession()
        val home = AppDriver.launchSignedIn()
        val list = openList(home, "Mercado", "Despensa")
        assertEquals(R.id.myShoppingPLPFragment2, list.findNavController().currentDestination?.id)
        AppDriver.screenshot(home, File("target/plp-list.png"))
        // The opening request asks from offset 0 with the category's link and map. It yields 20 of
        // the 25 products the header reports, so one more page remains.
        val first = requests("searchcategoryproducts").first()
        assertEquals("mercado/despensa", first.param("link"))
        assertEquals("category-1,category-2", first.param("map"))
        assertEquals("0", first.param("from"))
        assertEquals(20, list.viewModel.plpItemsList.size)
        assertTrue(AppDriver.texts(home).contains("Arroz Diana 500 g"))
        assertTrue(AppDriver.texts(home).contains("25 productos"))

        // Scrolling to the end asks for the second page: the other 5 products join the list.
        products(list).scrollToPosition(20)
        // scrollToPosition(20) brings the end of the list into view, and scrollBy then drags past
        // it to ask for the next page. That request's from is 20, the count already loaded, and
        // after 25 of 25 the paginator reports no next page.
        products(list).scrollBy(0, 200)
        AppDriver.settle { list.viewModel.plpItemsList.size == 25 }
        assertEquals(25, list.viewModel.plpItemsList.size)
        assertEquals("20", requests("searchcategoryproducts").last().param("from"))
        assertFalse(list.viewModel.getPaginator().hasNextPage())
    }

    @Test
    fun s6_sortAndFilterChangeTheList() {
        saveShoppingSession()
        val home = AppDriver.launchSignedIn()
        val list = openList(home, "Mercado", "Despensa")
        // The header binding only exists once the list has opened, so openList must have returned
        // before this line.
        val header = list.viewModel.headerAdapter.binding!!

        // Sort: "Menor precio" asks for the cheapest first.
        header.orderByButton.performClick()
        AppDriver.settle(500)
        // The sort options open in a dialog, so the text is searched in the latest dialog's window
        // rather than among the activity's views.
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "Menor precio")!!.performClick()
        // The two waits are separate because the request is recorded before its answer replaces
        // the list. The first title only changes once the sorted page has arrived.
        AppDriver.settle { requests("searchcategoryproducts").any { it.param("orderBy") == "OrderByPriceASC" } }
        AppDriver.settle { list.viewModel.plpItemsList.firstOrNull()?.productTitle == "Arroz Roa 500 g" }
        assertEquals("Arroz Roa 500 g", list.viewModel.plpItemsList.first().productTitle)

        // Filter: the brand "Gourmet" only.
        AppDriver.settle { header.filterButton.visibility == View.VISIBLE }
        header.filterButton.performClick()
        AppDriver.settle(500)
        // "Marca" is tapped first to show the brand values. The settle(300) lets them appear,
        // because findText matches only shown views.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        findText(sheet, "Marca")!!.performClick()
        AppDriver.settle(300)
        findText(sheet, "Gourmet")!!.performClick()
        findText(sheet, "Aplicar")!!.performClick()
        // The filtered request carries the brand in map and adds the brand slug and a trailing
        // slash to link. Six products of the category match, and the chosen value is also kept in
        // the saved filter list.
        AppDriver.settle { requests("searchcategoryproducts").last().param("map")?.contains("brand") == true }
        AppDriver.settle { list.viewModel.plpItemsList.isNotEmpty() && list.viewModel.plpItemsList.all { it.brand == "Gourmet" } }
        val filtered = requests("searchcategoryproducts").last()
        assertEquals("mercado/despensa/gourmet/", filtered.param("link"))
        assertEquals(6, list.viewModel.plpItemsList.size)
        assertTrue(list.viewModel.plpItemsList.all { it.brand == "Gourmet" })
        assertEquals(listOf("Gourmet"), SharedPreferenceUtils.getSelectedFilterList(context).map { it.values?.name })
    }

    @Test
    fun s7_aSearchedTermShowsItsResultsAsAList() {
        saveShoppingSession()
        val home = AppDriver.launchSignedIn()
        // The search starts only once the local order form has a non-empty id.
        AppDriver.settle { OrderFormRepository().getLocalOrderFormId(context).isNotEmpty() }
        AppDriver.lobby(home).fragmentLobbyBinding.widgetHeader.cardViewSearch.performClick()
        AppDriver.settle { shown<SearchFragment>(home) != null }
        // Typing "arr" lists suggestions in lower case. Tapping one sends its text as fulltext,
        // and the result list holds the three products shown, in that order.
        home.findViewById<EditText>(R.id.appCompatEditTextSearchDataEdit).setText("arr")
        AppDriver.settle { findText(home.window.decorView, "arroz diana 500 g") != null }
        findText(home.window.decorView, "arroz diana 500 g")!!.performClick()
        AppDriver.settle { shown<MyShoppingPLPFragment>(home)?.viewModel?.plpItemsList?.isNotEmpty() == true }
        val list = shown<MyShoppingPLPFragment>(home)!!
        assertEquals(R.id.myShoppingPLPFragment2, list.findNavController().currentDestination?.id)
        assertEquals("arroz diana 500 g", requests("searchcategoryproducts").last().param("fulltext"))
        assertEquals(
            listOf("Arroz Diana 500 g", "Arroz Diana 2500 g", "Arroz Diana vitaminado 500 g"),
            list.viewModel.plpItemsList.map { it.productTitle }
        )
        assertTrue(AppDriver.texts(home).contains("Arroz Diana vitaminado 500 g"))
    }

    @Test
    fun s8_quantitiesFromTheListReachTheCart() {
        saveShoppingSession()
        val home = AppDriver.launchSignedIn()
        val list = openList(home, "Mercado", "Despensa")
        // first throws if the title is absent, so a missing product fails here rather than in
        // card.
        val item = list.viewModel.plpItemsList.first { it.productTitle == "Arroz Diana 500 g" }
        // A sync's answer replaces the local order form: the syncs the list started land first.
        AppDriver.settle(3000)
        // The count of sync requests before the tap is the baseline, so the next check sees only
        // syncs started by the add.
        val syncsBefore = requests("syncorderform").size

        // card is called again before every tap because each change can rebind the row to another
        // view.
        card(list, "Arroz Diana 500 g").findViewById<View>(R.id.plpAddButton).performClick()
        AppDriver.settle { quantityInCart(item.itemId!!) == 1 }
        assertEquals(1, quantityInCart(item.itemId!!))
        // Add puts one unit in the local order form and also starts a sync, which shows up as a
        // new syncorderform request.
        AppDriver.settle { requests("syncorderform").size > syncsBefore }
        assertTrue(requests("syncorderform").size > syncsBefore)
        // Lets that sync's answer land before the next tap; otherwise it could replace the local
        // form after the plus and undo it.
        AppDriver.settle(3000)

        card(list, "Arroz Diana 500 g").findViewById<View>(R.id.plpPlusButton).performClick()
        AppDriver.settle { quantityInCart(item.itemId!!) == 2 }
        assertEquals(2, quantityInCart(item.itemId!!))
        assertEquals("2", card(list, "Arroz Diana 500 g").findViewById<TextView>(R.id.plpQuantityText).text.toString())

        // Two minus taps take the quantity 2 → 1 → 0. At 0 the line reads as 0 in the cart and the
        // card shows its add button again.
        card(list, "Arroz Diana 500 g").findViewById<View>(R.id.plpMinusButton).performClick()
        card(list, "Arroz Diana 500 g").findViewById<View>(R.id.plpMinusButton).performClick()
        AppDriver.settle { quantityInCart(item.itemId!!) == 0 }
        assertEquals(0, quantityInCart(item.itemId!!))
        assertEquals(View.VISIBLE, card(list, "Arroz Diana 500 g").findViewById<View>(R.id.plpAddButton).visibility)
    }

    @Test
    fun s8_aGuestAddingLiquorMeetsTheAgeGate() {
        saveShoppingSession()
        val home = AppDriver.launchSignedIn()
        val list = openList(home, "Licores", "Vinos")
        val wine = list.viewModel.plpItemsList.first()
        // The shopper is a guest (the app's own guest flag).
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("loggedGuestUser", true).commit()

        // The guest flag was written after the list had opened, so only this tap sees it. The tap
        // shows the gate dialog and nothing is added to the cart.
        card(list, wine.productTitle!!).findViewById<View>(R.id.plpAddButton).performClick()
        AppDriver.settle(500)
        val gate = ShadowDialog.getLatestDialog()
        assertNotNull(gate)
        assertTrue(texts(gate.window!!.decorView).contains("Para comprar licores debes iniciar sesión y ser mayor de edad"))
        assertEquals(0, quantityInCart(wine.itemId!!))
    }
}
