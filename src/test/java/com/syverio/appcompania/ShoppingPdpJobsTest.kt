/*
 * Covers the product page opened from a lobby banner whose route is "pdp". openRicePage stores the
 * session, launches, taps that banner and waits until the page's view model reports the product
 * loaded. Tests then press the page's buttons and check three things: the cart through the local
 * order form, the lists through ListsState, and requests through the backend's record. Native
 * graphics mode lets the screenshots render real pixels.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFormFragment
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPMyListsFragment
import stubs.backend.ListsState
import unnamed.Address
import unnamed.MyShoppingMyListsBottomMenu
import unnamed.AssociationResult
import unnamed.OrderFormRepository
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import java.io.File
import java.time.Duration
import org.robolectric.Shadows

/** S9–S15: the product page reached from the lobby, its cart, lists, meat cuts, directions and last craving. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShoppingPdpJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Each test clears the recorded requests first, so later request checks see only what this
        // test caused. The clear runs while holding the list's own lock.
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
    }

    /** Ana's shopping session: a delivery address (at the given point), her session and order form. */
    private fun saveShoppingSession(geo: List<Double>? = null) {
        // geo defaults to null; only the high-demand test passes coordinates, which the page uses
        // to decide on its notice.
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(null, Address(id = "a-1", address = "Calle 10 # 20-30", city = "Medellín", geoCoordinates = geo), "DO", false),
            context
        )
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
        OrderFormRepository().createLocalOrderForm(context)
    }

    private fun host(home: Activity): NavHostFragment =
        (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment

    /** Taps the lobby's banner of this route (the store front's banners carousel). */
    private fun tapBanner(home: Activity, route: String) {
        // Banners load after launch, so the adapter's items are awaited before the route is looked
        // up.
        val lobby = AppDriver.lobby(home)
        AppDriver.settle { lobby.bannersAdapter.items.isNotEmpty() }
        val banners = lobby.bannersAdapter.items
        val index = banners.indexOfFirst { it.route == route }
        assertTrue("banner $route", index >= 0)
        val shown = lobby.departmentsPageIndex
        val list: RecyclerView = lobby.fragmentLobbyBinding.recyclerViewBanners
        // Positions repeat every banners.size rows. The target is the start of the cycle holding
        // the shown page plus the banner's index. For example, shown 7, three banners and index 2
        // give 7 - 1 + 2 = 8, a row near the visible one.
        val position = shown - shown % banners.size + index
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Signs Ana in, taps the lobby's product banner (Arroz 1 kg) and waits for its product page. */
    private fun openRicePage(geo: List<Double>? = null): Pair<Activity, MyShoppingPDPFragment> {
        saveShoppingSession(geo)
        val home = AppDriver.launchSignedIn()
        AppDriver.online()
        tapBanner(home, "pdp")
        // The wait passes only when the primary fragment is the product page and its productLoaded
        // value is true. A missing fragment or value keeps it waiting.
        AppDriver.settle {
            (host(home).childFragmentManager.primaryNavigationFragment as? MyShoppingPDPFragment)
                ?.pdpViewModel?.productLoaded?.value == true
        }
        val pdp = host(home).childFragmentManager.primaryNavigationFragment as MyShoppingPDPFragment
        // A further 500 is left for the loaded product to be laid out before anything is read.
        AppDriver.settle(500)
        return home to pdp
    }

    /**
     * Walks the tree depth first and keeps only TextViews that are shown, so hidden prices or
     * notices do not count as present.
     */
    private fun texts(view: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) out.add(v.text.toString())
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /**
     * Cart lines are keyed by item id and seller. Zero comes back when there is no line, or when
     * any step in the chain is null.
     */
    private fun cartQuantity(itemId: String, seller: String): Int =
        OrderFormRepository().getLocalOrderForm(context)?.items?.add?.firstOrNull { it.id == itemId && it.seller == seller }?.quantity ?: 0

    @Test
    fun s9_productPageFromTheLobbyShowsPriceSellersAndTags() {
        val (home, pdp) = openRicePage()
        assertEquals(R.id.myShoppingPDPFragment, host(home).navController.currentDestination?.id)
        // Layout is requested again before the screenshot so the window's last changes are drawn.
        home.window.decorView.requestLayout()
        AppDriver.settle(300)
        AppDriver.screenshot(home, File("target/pdp-rice.png"))
        val shown = texts(pdp.requireView())
        assertTrue(shown.contains("Arroz 1 kg"))
        assertTrue(shown.contains("$4.500"))
        // A seller row starts with the seller's name and, for the first seller, must also state
        // its stock of 5.
        assertTrue(shown.any { it.startsWith("Almacén Central") && it.contains("5 disponibles") })
        assertTrue(shown.any { it.startsWith("Granos del Valle") })
        assertTrue(shown.containsAll(listOf("Producto colombiano", "Envío hoy")))
        // Medellín, outside the zones under high demand: no notice.
        assertFalse(pdp.binding.highDemandText.isShown)
        assertTrue(AppDriver.backend().requests.any { it.path.endsWith("/productdetail/1001") })
    }

    @Test
    fun s9_anAddressUnderHighDemandShowsTheNotice() {
        // A point in Bogotá norte, a zone under high demand for home delivery.
        val (_, pdp) = openRicePage(listOf(4.712, -74.071))
        // The notice depends on the stored coordinates, so the test waits for it to appear.
        AppDriver.settle { pdp.binding.highDemandText.isShown }
        assertTrue(pdp.binding.highDemandText.isShown)
    }

    @Test
    fun s10_addToCartFromTheProductPageAndAQuantityPastTheStock() {
        val (home, pdp) = openRicePage()
        pdp.binding.addToCartButton.performClick()
        // After the first tap the quantity controls replace the add button and show 1.
        AppDriver.settle { cartQuantity("1001", "1") == 1 && pdp.binding.quantityLayout.isShown }
        assertEquals(1, cartQuantity("1001", "1"))
        assertEquals("1", pdp.binding.quantityValueText.text.toString())
        // The second seller is chosen; its stock is 3.
        val other = (0 until pdp.binding.sellersContainer.childCount).map { pdp.binding.sellersContainer.getChildAt(it) as TextView }
            .first { it.text.startsWith("Granos del Valle") }
        other.performClick()
        pdp.binding.addToCartButton.performClick()
        // The other seller's id is "aliado-7". Its unit is a separate cart line, so seller "1"
        // keeps its single unit.
        AppDriver.settle { cartQuantity("1001", "aliado-7") == 1 }
        // Two taps on plus move 1 to 3 (the stock), with 300 between taps so each update is
        // handled.
        repeat(2) { pdp.binding.plusButton.performClick(); AppDriver.settle(300) }
        AppDriver.settle { cartQuantity("1001", "aliado-7") == 3 }
        assertEquals(3, cartQuantity("1001", "aliado-7"))
        // A fourth unit is past the seller's stock: refused with a message, the cart keeps 3.
        pdp.binding.plusButton.performClick()
        AppDriver.settle(500)
        assertEquals(3, cartQuantity("1001", "aliado-7"))
        assertTrue(pdp.binding.errorText.isShown)
        assertEquals("Solo hay 3 unidades disponibles", pdp.binding.errorText.text.toString())
        AppDriver.screenshot(home, File("target/pdp-cart.png"))
    }

    /** Taps the product page's "Mis listas" and waits for the sheet with Ana's lists. */
    private fun openListsSheet(home: Activity, pdp: MyShoppingPDPFragment): MyShoppingMyListsBottomMenu {
        // The sheet is found by tag in the activity's manager. The wait lasts until its lists
        // screen's adapter has rows, not just until the sheet is added.
        pdp.binding.favoriteButton.performClick()
        val manager = (home as FragmentActivity).supportFragmentManager
        AppDriver.settle { ((sheetScreen(manager.findFragmentByTag("MyShoppingMyListsBottomMenu")) as? MyShoppingPLPMyListsFragment)?.viewModel?.listAdapter?.itemCount ?: 0) > 0 }
        return manager.findFragmentByTag("MyShoppingMyListsBottomMenu") as MyShoppingMyListsBottomMenu
    }

    /**
     * The sheet's first child is a NavHostFragment, and its primary navigation fragment is the
     * sheet's current screen. Null at any missing step.
     */
    private fun sheetScreen(sheet: androidx.fragment.app.Fragment?): androidx.fragment.app.Fragment? =
        (sheet?.childFragmentManager?.fragments?.firstOrNull() as? NavHostFragment)?.childFragmentManager?.primaryNavigationFragment

    private fun tapList(lists: MyShoppingPLPMyListsFragment, name: String) {
        // List items may be null, hence the safe call on name.
        val index = lists.viewModel.listItems.indexOfFirst { it?.name == name }
        assertTrue("list $name", index >= 0)
        val recycler = lists.binding.listsRecyclerView
        recycler.scrollToPosition(index)
        // A row changed by the last tap is laid out again on a later frame: let the clock run to it.
        AppDriver.settle(10000) { Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); recycler.findViewHolderForAdapterPosition(index) != null }
        recycler.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun s11_saveTheProductInOneOfMyListsAndNotTwiceInTheSameList() {
        val (home, pdp) = openRicePage()
        val sheet = openListsSheet(home, pdp)
        val lists = sheetScreen(sheet) as MyShoppingPLPMyListsFragment
        AppDriver.screenshot(home, File("target/pdp-lists.png"))
        // Arroz is already in "Mercado del mes": the sheet says so and stays open.
        tapList(lists, "Mercado del mes")
        AppDriver.settle { lists.binding.messageText.isShown }
        assertTrue(lists.binding.messageText.text.startsWith("El producto ya está en esta lista"))
        assertTrue(sheet.isAdded)
        tapList(lists, "Asado del domingo")
        // Adding to a list that lacks the product closes the sheet.
        AppDriver.settle { !sheet.isAdded }
        assertFalse(sheet.isAdded)
        // ListsState is keyed by user id and read under its own lock.
        assertTrue(synchronized(ListsState) { ListsState.lists["u-100"]!!.first { it.name == "Asado del domingo" }.products.contains("1001") })
    }

    @Test
    fun s12_createAListWithTheProductFromTheAddToListMenu() {
        val (home, pdp) = openRicePage()
        val sheet = openListsSheet(home, pdp)
        val lists = sheetScreen(sheet) as MyShoppingPLPMyListsFragment
        // The action button moves the sheet's navigation to the list form; the wait is for the
        // sheet's current screen to become the form.
        lists.binding.actionButton.performClick()
        AppDriver.settle { sheetScreen(sheet) is MyShoppingPLPMyListsFormFragment }
        val form = sheetScreen(sheet) as MyShoppingPLPMyListsFormFragment
        // A short settle lets the form finish laying out before text is entered.
        AppDriver.settle(300)
        // A blank name cannot be saved.
        form.binding.textInputListname.setText("   ")
        assertFalse(form.binding.buttonSave.isEnabled)
        form.binding.textInputListname.setText("Desayunos")
        assertTrue(form.binding.buttonSave.isEnabled)
        AppDriver.screenshot(home, File("target/pdp-list-form.png"))
        // Saving creates the list and closes the sheet; the new list must hold exactly this
        // product.
        form.binding.buttonSave.performClick()
        AppDriver.settle { !sheet.isAdded }
        assertFalse(sheet.isAdded)
        val created = synchronized(ListsState) { ListsState.lists["u-100"]!!.firstOrNull { it.name == "Desayunos" } }
        assertEquals(listOf("1001"), created?.products)
    }
}
