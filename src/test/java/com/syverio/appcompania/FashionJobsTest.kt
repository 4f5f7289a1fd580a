/*
 * Robolectric tests for the fashion screens and the pre-sale legal sheet, all reached from the
 * lobby after a signed-in launch. Each test first saves a session token, a local order form and a
 * home-delivery method. It then opens the fashion home through "Servicios" and "Moda", and from
 * there goes deeper with the helpers: brand home, subcategories, a banner's product list, its
 * filter sheet, and a product page. Checks read the lobby nav controller's current destination,
 * the laid-out texts, and the searches and sort orders recorded by the FashionState stub. They
 * also read the local order form and the stub cart. Search records are cleared under
 * FashionState's lock before a step whose first search is checked; otherwise the last record is
 * read.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.fashion.fragments.FashionHomeFragment
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.FashionState
import unnamed.SharedPreferenceUtils

/** F1–F7, S23, S24: the fashion screens and the pre-sale, reached from the lobby. */
@RunWith(RobolectricTestRunner::class)
class FashionJobsTest {

    /**
     * A getter, so each use reads the Robolectric application at that moment.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Ana's session with a delivery address; the order form and its association are the lobby's to get. */
    private fun saveAddress() {
        // Only the token is saved locally.
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        // The local order form the access screen creates at sign-in.
        unnamed.OrderFormRepository().createLocalOrderForm(context)
        // The delivery method is written as a raw JSON string under deliveryMethod: type DO,
        // coverage validation off, and an address with a complement.
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod",
            """{"address":{"address":"Calle 10 # 20-30","street":"Calle 10 # 20-30","complement":"Casa","city":"Medellín"},"type":"DO","validateCoverage":false}"""
        ).commit()
    }

    /**
     * Scrolls to bind the row, waits up to 1000 for its holder, then clicks. The !! fails the test
     * if the row never binds.
     */
    private fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** The lobby's "Servicios" panel, then its "Moda" option: the fashion home. */
    private fun openFashionHome(home: Activity): FashionHomeFragment {
        val lobby = AppDriver.lobby(home)
        // From a fresh start the lobby gets Ana's order form and binds it to its sale channel.
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 && SharedPreferenceUtils.getAssociationResult(context) != null }
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        // The store services fill in after the panel opens, so "Moda" is waited for rather than
        // read at once.
        AppDriver.settle { lobby.storeServicesAdapter.items.any { it.name == "Moda" } }
        val position = lobby.storeServicesAdapter.items.indexOfFirst { it.name == "Moda" }
        // On failure, the message lists the service names that were present.
        assertTrue("Moda among ${lobby.storeServicesAdapter.items.map { it.name }}", position >= 0)
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, position)
        // The nav controller already points at the fashion home right after the tap.
        assertEquals(R.id.fashion_home_fragment, Navigation.findNavController(home, R.id.nav_host_fragment_lobby).currentDestination?.id)
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        // The fragment itself is waited for before being returned, so the cast below holds.
        AppDriver.settle { host.childFragmentManager.primaryNavigationFragment is FashionHomeFragment }
        return host.childFragmentManager.primaryNavigationFragment as FashionHomeFragment
    }

    /**
     * The return type fixes findViewById's type parameter; a missing id gives null, which fails at
     * the cast to RecyclerView.
     */
    private fun list(home: Activity, id: Int): RecyclerView = home.findViewById(id)

    @Test
    fun f1_fashionHomeShowsTheTabsSectionsAndSearchesTheTabsProducts() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openFashionHome(home)
        val tabs = list(home, R.id.tabs)
        // Waits until the tab list is visible and has items; the extra settle lets the rows draw.
        AppDriver.settle { tabs.visibility == View.VISIBLE && (tabs.adapter?.itemCount ?: 0) > 0 }
        AppDriver.settle(500)
        val shown = AppDriver.texts(home)
        // The failure message carries every text on screen.
        assertTrue(shown.toString(), shown.containsAll(listOf("Mujer", "Hombre", "Arkitect", "Marca aliada")))
        // Some text includes the saved address's complement.
        assertTrue(shown.toString(), shown.any { it.contains("Casa") })
        AppDriver.settle(1000)
        AppDriver.screenshot(home, java.io.File("target/fashion-home.png"))
        // The "Hombre" tab: its categories show and its recommended collection is searched.
        synchronized(FashionState) { FashionState.searches.clear() }
        // Position 1 is the second tab.
        tapItem(tabs, 1)
        AppDriver.settle { synchronized(FashionState) { FashionState.searches.isNotEmpty() } }
        assertEquals("1420/hombre" to "productClusterIds,category-1", synchronized(FashionState) { FashionState.searches.first() })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.categoriesRecycler).visibility)
        assertTrue(AppDriver.texts(home).containsAll(listOf("Ropa", "Accesorios")))
        // The tab's category path is kept in preferences under fashionSearchCategory.
        assertEquals("/Hombre/", SharedPreferenceUtils.getPreferences(context).getString("fashionSearchCategory", ""))
    }

    /**
     * The lobby nav host's primary navigation fragment, or null when none is set.
     */
    private fun current(home: Activity): androidx.fragment.app.Fragment? {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment
    }

    /**
     * Id of the lobby nav controller's current destination, or null.
     */
    private fun destination(home: Activity) = Navigation.findNavController(home, R.id.nav_host_fragment_lobby).currentDestination?.id

    /**
     * A copy taken under the stub's lock, so later reads do not see records added afterwards.
     */
    private fun searches() = synchronized(FashionState) { FashionState.searches.toList() }

    /** The fashion home's first tab (Mujer) tapped, its sections filled. */
    private fun openFashionHomeShown(home: Activity) {
        openFashionHome(home)
        val tabs = list(home, R.id.tabs)
        // Waits until the tab list is visible and has items, then taps the first tab explicitly;
        // the categories list showing means the tab's sections are filled.
        AppDriver.settle { tabs.visibility == View.VISIBLE && (tabs.adapter?.itemCount ?: 0) > 0 }
        AppDriver.settle(500)
        tapItem(tabs, 0)
        AppDriver.settle { home.findViewById<View>(R.id.categoriesRecycler).visibility == View.VISIBLE }
        AppDriver.settle(300)
    }

    @Test
    fun f2_ourBrandHomeShowsTheBrandsBannersCategoriesAndSearchesItsProducts() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openFashionHomeShown(home)
        // Cleared after the home's own tab search, so the first record is the brand's.
        synchronized(FashionState) { FashionState.searches.clear() }
        val brands = list(home, R.id.ourBrandsRecycler)
        AppDriver.settle { (brands.adapter?.itemCount ?: 0) > 0 }
        tapItem(brands, 0)
        // Waits for the brand home fragment before reading its views.
        AppDriver.settle { current(home) is com.syverio.appcompania.views.fashion.fragments.FashionOurBrandHomeFragment }
        assertEquals(R.id.fashion_our_brand_home_fragment, destination(home))
        val categories = list(home, R.id.ourBrandCategoriesRecyclerView)
        AppDriver.settle { categories.visibility == View.VISIBLE && (categories.adapter?.itemCount ?: 0) > 0 }
        AppDriver.settle(300)
        // The failure message lists the texts on screen.
        assertTrue(AppDriver.texts(home).toString(), AppDriver.texts(home).contains("Ropa Arkitect"))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ourBrandBannersRecyclerView).visibility)
        // The brand's recommended products: the brand within the home's tab (Mujer).
        AppDriver.settle { searches().isNotEmpty() }
        // The recorded search pairs the brand with the home's current tab.
        assertEquals("arkitect/mujer" to "brand,category-1", searches().first())
    }

    @Test
    fun f3_subcategoriesShowTheCategorysChildrenAndSearchTheirRecommendedProducts() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openFashionHomeShown(home)
        synchronized(FashionState) { FashionState.searches.clear() }
        // Waits for the categories to be listed before tapping the first one.
        val categories = list(home, R.id.categoriesRecycler)
        AppDriver.settle { (categories.adapter?.itemCount ?: 0) > 0 }
        // "Ropa" opens its subcategories.
        tapItem(categories, 0)
        // Waits for the subcategories fragment before reading its views.
        AppDriver.settle { current(home) is com.syverio.appcompania.views.fashion.fragments.FashionSubCategoriesHomeFragment }
        assertEquals(R.id.fashion_subcategories_home_fragment, destination(home))
        val children = list(home, R.id.rvSubcategories)
        AppDriver.settle { (children.adapter?.itemCount ?: 0) > 0 }
        AppDriver.settle(300)
        val shown = AppDriver.texts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf("Ropa Mujer", "Camisas", "Pantalones")))
        AppDriver.settle { searches().isNotEmpty() }
        // The subcategories' recommended products are searched within the current tab.
        assertEquals("1420/mujer" to "productClusterIds,category-1", searches().first())
    }

    /** The Mujer tab's "Temporada" banner: the product list of collection 1410 within the tab. */
    private fun openSeasonList(home: Activity): RecyclerView {
        openFashionHomeShown(home)
        // The first banner opens a product list.
        tapItem(list(home, R.id.bannersRecycler), 0)
        AppDriver.settle { current(home) is com.syverio.appcompania.views.fashion.fragments.FashionPlpFragment }
        assertEquals(R.id.fashion_plp_fragment, destination(home))
        val products = list(home, R.id.fashionPlpProductList)
        // Waits for exactly two products, the collection's full unfiltered list.
        AppDriver.settle { (products.adapter?.itemCount ?: 0) == 2 }
        AppDriver.settle(300)
        // The tab's searches are not cleared here, so the banner's search is the last record, not
        // the first.
        assertEquals("1410/mujer" to "productClusterIds,category-1", searches().last())
        // The list's filters have come (the sheet shows them).
        AppDriver.settle { SharedPreferenceUtils.getCategoryFilterList(context).isNotEmpty() }
        return products
    }

    /** The list's "Filtrar y ordenar", a filter ticked and a sort chosen, "Aplicar". */
    private fun filterAndSort(home: Activity, filter: String, sort: String?) {
        home.findViewById<View>(R.id.fashionPlpFilterButton).performClick()
        // The filter sheet is found by its tag in the activity's fragment manager, not under the
        // lobby's nav host.
        AppDriver.settle { (home as FragmentActivity).supportFragmentManager.findFragmentByTag("fashion_plp_filters")?.view != null }
        val sheet = (home as FragmentActivity).supportFragmentManager.findFragmentByTag("fashion_plp_filters")!!.requireView()
        // Collects every CompoundButton with exactly this text, depth-first and regardless of
        // visibility, and returns the first. The assert names the missing option.
        fun find(text: String): android.widget.CompoundButton {
            val found = mutableListOf<android.widget.CompoundButton>()
            fun walk(v: View) {
                if (v is android.widget.CompoundButton && v.text.toString() == text) found += v
                if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(sheet)
            assertTrue("$text in the filter sheet", found.isNotEmpty())
            return found.first()
        }
        find(filter).performClick()
        // A null sort leaves the sort choice untouched.
        sort?.let { find(it).performClick() }
        // The sheet's apply button sends the choices.
        sheet.findViewById<View>(R.id.fashionFilterApply).performClick()
        AppDriver.settle(500)
    }

    @Test
    fun f4_fashionListFiltersByColourAndSortsByPrice() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        val products = openSeasonList(home)
        assertTrue(AppDriver.texts(home).any { it.startsWith("Camisa lino manga larga") })
        assertTrue(AppDriver.texts(home).any { it.startsWith("Tenis urbanos") })
        filterAndSort(home, "Color: Azul", "Mayor precio")
        // Filtering by colour leaves one product.
        AppDriver.settle { (products.adapter?.itemCount ?: 0) == 1 }
        // The search gains the colour as a further path segment and a further key.
        assertEquals("1410/mujer/azul" to "productClusterIds,category-1,color", searches().last())
        // The sort is recorded in a list separate from the searches.
        assertEquals("OrderByPriceDESC", synchronized(FashionState) { FashionState.orders.last() })
        AppDriver.settle(300)
        assertTrue(AppDriver.texts(home).any { it.startsWith("Camisa lino manga larga") })
        // The badge counts the filters applied: 1 for the colour.
        assertEquals("1", home.findViewById<android.widget.TextView>(R.id.fashionPlpFilterCountBadge).text.toString())
    }

    @Test
    fun f4_aFilterThatNoProductOfTheListHasShowsTheFilteredEmptyState() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openSeasonList(home)
        // Black is a colour of the tab's products, but of none in this collection.
        filterAndSort(home, "Color: Negro", null)
        AppDriver.settle { home.findViewById<View>(R.id.fashionPlpEmptyStateContainer).visibility == View.VISIBLE }
        assertTrue(AppDriver.texts(home).contains("Ningún producto con estos filtros"))
        // The product list is hidden while the filtered empty state shows.
        assertEquals(View.GONE, home.findViewById<View>(R.id.fashionPlpProductList).visibility)
    }

    @Test
    fun s24_preSaleShowsItsLegalInformation() {
        saveAddress()
        // Set before launch; the test then waits for the legal sheet to appear in the lobby's
        // parent fragment manager under the tag preventa-legal.
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("flagPreventa", true).commit()
        val home = AppDriver.launchSignedIn()
        val lobby = AppDriver.lobby(home)
        // Looked up again on each call, since the sheet may be removed after it is accepted.
        fun sheet() = lobby.parentFragmentManager.findFragmentByTag("preventa-legal") as? unnamed.PreSaleLegalBottomSheet
        // The sheet counts as ready once its title text is filled.
        AppDriver.settle { sheet()?.view?.findViewById<android.widget.TextView>(R.id.textView_preSaleLegalTitle)?.text?.isNotEmpty() == true }
        val view = sheet()!!.requireView()
        assertEquals("Preventa Éxito", view.findViewById<android.widget.TextView>(R.id.textView_preSaleLegalTitle).text.toString())
        assertTrue(view.findViewById<android.widget.TextView>(R.id.textView_preSaleLegalBody).text.startsWith("Los productos de preventa"))
        // The pre-sale's settings stay for the pre-sale screens.
        assertTrue(SharedPreferenceUtils.getPreferences(context).getString("PresaleData", "")!!.contains("2026-12-20"))
        view.findViewById<View>(R.id.button_preSaleAccept).performClick()
        AppDriver.settle(300)
        // After acceptance, the sheet is either gone from the manager or no longer visible.
        assertTrue(sheet() == null || !sheet()!!.isVisible)
    }

    /** The season list's "Camisa lino manga larga" tapped: its product page, loaded. */
    private fun openProductPage(home: Activity): com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment {
        val products = openSeasonList(home)
        // The first product of the season list is the one the page tests describe.
        tapItem(products, 0)
        AppDriver.settle { current(home) is com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment }
        assertEquals(R.id.fashion_pdp_fragment, destination(home))
        val page = current(home) as com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment
        // Waits for the page's view model to report its content ready before anything is read.
        AppDriver.settle { page.fashionPdpViewModel.contentReadyState.value == true }
        AppDriver.settle(300)
        return page
    }

    private fun text(home: Activity, id: Int) = home.findViewById<android.widget.TextView>(id).text.toString()

    /** The texts of a list's rows (the page's colour and size chips). */
    private fun rows(home: Activity, id: Int): List<String> {
        val list = list(home, id)
        // Waits until every adapter item has a child view, so the texts read cover the whole list.
        // Each row is itself a TextView.
        AppDriver.settle { (list.adapter?.itemCount ?: 0) > 0 && list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { (list.getChildAt(it) as android.widget.TextView).text.toString() }
    }

    private fun choose(home: Activity, id: Int, text: String) {
        val list = list(home, id)
        // A child's index is used as its adapter position, which holds while every item is laid
        // out as a child, as rows ensures.
        val at = rows(home, id).indexOf(text)
        // The failure message lists the rows that were present.
        assertTrue("$text in ${rows(home, id)}", at >= 0)
        list.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    @Test
    fun f5_productPageShowsTheColoursSizesImagesAndStockWarning() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openProductPage(home)
        assertEquals("Camisa lino manga larga", text(home, R.id.fashionPdpTitle))
        assertEquals("$ 89.900", text(home, R.id.fashionPdpSalePrice))
        assertEquals("-18,2%", text(home, R.id.fashionPdpDiscount))
        assertEquals(listOf("Blanco", "Azul"), rows(home, R.id.fashionPdpColorsRecycler))
        assertEquals(listOf("S", "M", "L"), rows(home, R.id.fashionPdpSizesRecycler))
        assertEquals(2, list(home, R.id.fashionPdpImagesRecycler).adapter?.itemCount)
        // The first variant (S, Blanco) has 3 units left.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fashionPdpUnitsWarning).visibility)
        assertEquals("¡Últimas 3 unidades disponibles!", text(home, R.id.fashionPdpUnitsWarning))
        AppDriver.screenshot(home, java.io.File("target/fashion-pdp.png"))
    }

    @Test
    fun f6_sizeGuideOpensTheGuideOfTheProductsBrand() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openProductPage(home)
        val guide = home.findViewById<View>(R.id.fashionPdpSizeGuide)
        AppDriver.settle { guide.visibility == View.VISIBLE }
        guide.performClick()
        // Robolectric records the intent the click started instead of starting another activity.
        val started = org.robolectric.Shadows.shadowOf(home).nextStartedActivity
        assertEquals(com.syverio.appcompania.views.common.activities.GenericWebViewActivity::class.java.name, started.component?.className)
        // The web view receives the guide's address in its webview extra.
        assertEquals("https://img.example/moda/guia-arkitect-camisas.png", started.getStringExtra("webview"))
    }

    @Test
    fun f7_aChosenSizeAndColourIsAddedToTheCartAndSynced() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openProductPage(home)
        val add = home.findViewById<View>(R.id.fashionPdpAddToCart)
        // Size first, then colour, so the chosen variant is complete before the add button is
        // checked.
        choose(home, R.id.fashionPdpSizesRecycler, "M")
        choose(home, R.id.fashionPdpColorsRecycler, "Azul")
        // The stock warning follows the chosen variant, here with one unit left.
        assertEquals("¡Última unidad disponible!", text(home, R.id.fashionPdpUnitsWarning))
        assertTrue(add.isEnabled)
        add.performClick()
        AppDriver.settle(300)
        val form = unnamed.OrderFormRepository().getLocalOrderForm(context)!!
        // Exactly one added line, holding the variant's id, quantity 1 and seller.
        assertEquals(listOf(Triple("700104", 1, "1")), form.items!!.add.map { Triple(it.id, it.quantity, it.seller) })
        val orderFormId = unnamed.OrderFormRepository().getLocalOrderFormId(context)
        // The stub cart for this order form id fills in after the local add, so it is waited for.
        AppDriver.settle { stubs.backend.CartState.carts[orderFormId]?.lines?.isNotEmpty() == true }
        // Stub cart lines are keyed by product id and seller joined with a bar, each mapped to its
        // quantity.
        assertEquals(mapOf("700104|1" to 1), stubs.backend.CartState.carts[orderFormId]?.lines)
    }

    @Test
    fun f7_withoutASizeOrWithASizeOutOfStockNothingCanBeAdded() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openProductPage(home)
        val add = home.findViewById<View>(R.id.fashionPdpAddToCart)
        // Only a colour is chosen at first.
        choose(home, R.id.fashionPdpColorsRecycler, "Blanco")
        // A colour but no size: the button stays off.
        assertTrue(!add.isEnabled)
        // Size L in white has no units left.
        choose(home, R.id.fashionPdpSizesRecycler, "L")
        // A size with no stock for the chosen colour keeps the button disabled.
        assertTrue(!add.isEnabled)
        // The local order form stays without added lines.
        assertTrue(unnamed.OrderFormRepository().getLocalOrderForm(context)!!.items!!.add.isEmpty())
    }
}
