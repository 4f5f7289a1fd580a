/*
 * Checks the lobby's CMS content, the header segment, banner redirects, the tour's buttons and the
 * landing pages reached from a banner, on Robolectric with the app's backend double. The helpers
 * build on each other. lobbyWithBanners waits for the banner adapter, and tapBanner finds a
 * route's position in the round of the endless carousel on screen. tapItem scrolls to and clicks a
 * list position, and openLanding chains these to reach a LandingFragment whose sections have
 * loaded. Text drawn by Compose is read by walking the semantics tree in composeTexts. Navigation
 * is checked through the NavController's current destination and back-stack arguments.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.landing.LandingFragment
import com.syverio.appcompania.views.common.activities.GenericWebViewActivity
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import com.syverio.appcompania.views.lobby.views.LobbyOnboardingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.NavigationEvent
import unnamed.SharedPreferenceUtils

/** L1, L2, L8, L12 (the tour's buttons), La1, La2: the lobby's CMS content, the user's segment, redirects and landing pages. */
@RunWith(RobolectricTestRunner::class)
class LobbyContentJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * The id of the CMS page the lobby requests. The first test checks that a request to it was
     * recorded.
     */
    private val lobbyPage = "f6275700-b02d-4df2-b599-43e12deaabc2"

    /**
     * Saves a delivery address, a session token and an order form association. Without the
     * address, a banner tap asks for a delivery method instead of navigating, as the banner test
     * without an address shows.
     */
    private fun saveAddress() {
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod",
            """{"address":{"formattedAddress":"Calle 10 # 20-30"},"type":"DO","validateCoverage":false}"""
        ).commit()
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-ana", "1", userId = "u-100"), context)
    }

    /** The lobby once its Firestore banners are in their carousel. */
    private fun lobbyWithBanners(home: Activity): LobbyFragment {
        val lobby = AppDriver.lobby(home)
        // Banners arrive asynchronously, so taps wait until the adapter has items.
        AppDriver.settle { lobby.bannersAdapter.items.isNotEmpty() }
        return lobby
    }

    private fun tapItem(list: RecyclerView, position: Int) {
        // Scrolls first because findViewHolderForAdapterPosition gives null for positions that are
        // not laid out. It then waits until a holder for that position exists.
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        // Clicks the item's root view, then settles again so the click's effects run before
        // callers assert.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(500)
    }

    /** Taps the banner of [route] in the round of the endless carousel that is on screen. */
    private fun tapBanner(lobby: LobbyFragment, route: String) {
        val banners = lobby.bannersAdapter.items
        // index is the route's place within one round of banners. The assertion fails with the
        // full route list when the route is absent.
        val index = banners.indexOfFirst { it.route == route }
        assertTrue("banner $route in ${banners.map { it.route }}", index >= 0)
        val shown = lobby.departmentsPageIndex
        // shown - shown % size is the first position of the round on screen, and adding index
        // lands on this route within it. E.g. with 7 banners and page index 23: 23 - 2 = 21, so
        // index 2 gives 23 and index 5 gives 26.
        tapItem(lobby.fragmentLobbyBinding.recyclerViewBanners, shown - shown % banners.size + index)
    }

    /** The navigation actions the lobby asked for whose screens are not in the build yet (by id name). */
    private fun attemptedActions(): List<String> = ShadowLog.getLogsForTag("navigation")
        .mapNotNull { Regex("id/(\\w+)").find(it.msg ?: "")?.groupValues?.get(1) }

    private fun landing(home: Activity): LandingFragment? {
        // The primary navigation fragment of the lobby's host is the screen shown. It is cast to
        // LandingFragment, or null when another screen is current.
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as? LandingFragment
    }

    /** The landing page opened from the lobby's "Especial de mercado" banner, once its sections show. */
    private fun openLanding(home: Activity): LandingFragment {
        tapBanner(lobbyWithBanners(home), "landingApp")
        // Waits until the landing's view model holds components, looking the fragment up afresh on
        // each check since the current screen can change.
        AppDriver.settle { landing(home)?.viewModel?.components?.value?.isNotEmpty() == true }
        return landing(home)!!
    }

    /** The texts a Compose view draws (its semantics tree), top to bottom. */
    private fun composeTexts(view: View): List<String> {
        // Recurses through the views, and at each Compose root walks the unmerged semantics tree
        // depth first, collecting every Text entry. A parent's texts therefore come before its
        // children's, and texts of merged descendants stay separate entries.
        val out = mutableListOf<String>()
        fun node(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out.add(it.text) }
            n.children.forEach(::node)
        }
        fun walk(v: View) {
            if (v is RootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    @Test
    fun l1_lobbyShowsCmsContentServicesAndCategories() {
        val lobby = AppDriver.lobby(AppDriver.launchSignedIn())
        val model = lobby.lobbyViewModel
        // Waits for both the model's banner list and the carousel adapter before reading either.
        AppDriver.settle { model.listBanner.value.isNotEmpty() && lobby.bannersAdapter.items.isNotEmpty() }
        assertTrue(AppDriver.backend().requests.any { it.endpoint == lobbyPage })
        // The ribbon and the CMS banner each hold a single entry, and the carousel's PLUs are
        // listed in page order.
        assertEquals("Env\u00edo gratis en tu primera compra", model.listRibbon.value.single().data?.text)
        assertTrue(model.showRibbon.value && model.showBanner.value)
        assertEquals("Especial de mercado", model.listBanner.value.single().data?.text)
        assertEquals(listOf("1001", "1002", "1003"), model.stateListPLUsCarousels.value)
        // The carousel's products are asked for by their PLUs and show under the banners.
        AppDriver.settle { composeTexts(lobby.fragmentLobbyBinding.composeViewBanner).contains("Huevos AA x 30") }
        // The most recent getproductsbyplu request carries the PLUs, in order, as its plus array.
        assertEquals(listOf("1001", "1002", "1003"), AppDriver.backend().requests.last { it.endpoint == "getproductsbyplu" }
            .json().getAsJsonArray("plus").map { it.asString })
        assertEquals(listOf("Arroz 1 kg", "Leche entera 1 L", "Huevos AA x 30"), model.listCMSCarousels.value?.single()?.products?.map { it.name })
        assertTrue(composeTexts(lobby.fragmentLobbyBinding.composeViewBanner).containsAll(
            listOf("Lo m\u00e1s vendido", "Arroz 1 kg", "$4.600", "Leche entera 1 L", "$3.900", "Huevos AA x 30", "$16.500")
        ))
        // Seven items fill the banner carousel.
        assertEquals(7, lobby.bannersAdapter.items.size)
        assertEquals(View.VISIBLE, lobby.fragmentLobbyBinding.recyclerViewBanners.visibility)
        assertTrue(lobby.itemListServiceBarAdapter.itemCount > 0)
        assertEquals("Lo mejor en mercado", lobby.itemlistCategoriesNestedAdapter.items.single().title)
        assertEquals(View.VISIBLE, lobby.fragmentLobbyBinding.recyclerViewCategories.visibility)
    }

    @Test
    fun l1_guestGetsAnOrderFormAndTheSameContent() {
        val lobby = AppDriver.lobby(AppDriver.launchGuest())
        AppDriver.settle { lobby.lobbyViewModel.listBanner.value.isNotEmpty() && lobby.bannersAdapter.items.isNotEmpty() }
        // lobbyLoaded is a pair of flags that must both be true. Guests then get the same seven
        // banners and the ribbon.
        assertEquals(Pair(true, true), lobby.lobbyViewModel.lobbyLoaded.value)
        assertEquals(7, lobby.bannersAdapter.items.size)
        assertTrue(lobby.lobbyViewModel.showRibbon.value)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun l12_tourShowsSkipBesideNext() {
        val home = AppDriver.launchSignedIn()
        val tour = home.findViewById<LobbyOnboardingView>(R.id.lobby_onboarding_view)
        AppDriver.settle { tour.visibility == View.VISIBLE }
        val skip = tour.binding.buttonSkip
        val next = tour.binding.buttonNext
        val skipOnScreen = Rect()
        val nextOnScreen = Rect()
        // getGlobalVisibleRect fills the rect with the on-screen bounds and returns false when no
        // part of the view is visible.
        assertTrue(next.getGlobalVisibleRect(nextOnScreen))
        // "Omitir" is drawn whole, on the same row as "Siguiente" and before it.
        assertTrue("Omitir at $skipOnScreen, Siguiente at $nextOnScreen", skip.getGlobalVisibleRect(skipOnScreen))
        // A visible width equal to the measured width means the button is not clipped.
        assertEquals(skip.measuredWidth, skipOnScreen.width())
        // Equal vertical centres put both buttons on one row, and the right edge check puts the
        // skip button before next.
        assertEquals(nextOnScreen.centerY(), skipOnScreen.centerY())
        assertTrue(skipOnScreen.right <= nextOnScreen.left)
        assertEquals("Omitir", skip.text.toString())
        // Its text is drawn in a colour of its own on the white card.
        assertNotEquals(Color.WHITE, skip.currentTextColor)
        // Both buttons are laid out at the same width.
        assertEquals(next.width, skip.width)
    }

    @Test
    fun l2_segmentShowsInTheHeader() {
        val lobby = AppDriver.lobby(AppDriver.launchSignedIn())
        val header = lobby.fragmentLobbyBinding.widgetHeader
        AppDriver.settle { header.textViewSegment.text.toString() == "Eres cliente WOW" }
        assertEquals("Eres cliente WOW", header.textViewSegment.text.toString())
        assertEquals(View.VISIBLE, header.layoutSegment.visibility)
        val request = AppDriver.backend().requests.last { it.endpoint == "getbrandsegment" }
        // The segment is requested with the profile's document number.
        assertEquals("1020304050", request.json().get("documentNumber").asString)
    }

    @Test
    fun l2_guestSeesNoSegment() {
        val lobby = AppDriver.lobby(AppDriver.launchGuest())
        // The guest check waits for isParametrizationApplied before reading the header's segment
        // visibility.
        AppDriver.settle { lobby.isParametrizationApplied }
        assertTrue(lobby.isParametrizationApplied)
        assertEquals(View.GONE, lobby.fragmentLobbyBinding.widgetHeader.layoutSegment.visibility)
    }

    @Test
    fun l8_bannersReachTheirScreens() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyWithBanners(home)

        tapBanner(lobby, "webview")
        // The web banner starts GenericWebViewActivity with its URL in the webview extra.
        // nextStartedActivity takes that intent off the queue.
        val web = shadowOf(home).nextStartedActivity
        assertEquals(GenericWebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://www.store.example/promociones", web.getStringExtra("webview"))

        // Each list banner opens the product list; back on the lobby, the next one is tapped.
        for (route in listOf("plp", "collection", "brand", "department")) {
            tapBanner(lobby, route)
            AppDriver.settle { lobby.findNavController().currentDestination?.id == R.id.myShoppingPLPFragment2 }
            assertEquals(route, R.id.myShoppingPLPFragment2, lobby.findNavController().currentDestination?.id)
            // selectedRedirect holds the banner tapped last.
            assertEquals(route, lobby.lobbyViewModel.selectedRedirect?.route)
            home.onBackPressed()
            AppDriver.settle { lobby.findNavController().currentDestination?.id == R.id.navigation_home && lobby.bannersAdapter.items.isNotEmpty() }
        }

        // The landing banner navigates straight away, with its page id as the pageId argument.
        tapBanner(lobby, "landingApp")
        assertEquals(R.id.landingFragment, lobby.findNavController().currentDestination?.id)
        assertEquals("landing-mercado", lobby.findNavController().currentBackStackEntry?.arguments?.getString("pageId"))

        // Back on the lobby, its banners show again.
        home.onBackPressed()
        // Back on home, the banner list is filled again before its size is checked.
        AppDriver.settle { lobby.bannersAdapter.items.isNotEmpty() }
        assertEquals(R.id.navigation_home, lobby.findNavController().currentDestination?.id)
        assertEquals(7, lobby.bannersAdapter.items.size)

        // The product banner opens the product page with its item.
        tapBanner(lobby, "pdp")
        AppDriver.settle { lobby.findNavController().currentDestination?.id == R.id.myShoppingPDPFragment }
        assertEquals(R.id.myShoppingPDPFragment, lobby.findNavController().currentDestination?.id)
        assertEquals("pdp", lobby.lobbyViewModel.selectedRedirect?.route)
    }

    @Test
    fun l8_withoutAddressABannerAsksForTheDeliveryAddress() {
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyWithBanners(home)
        tapBanner(lobby, "landingApp")
        // With no saved delivery method, the tap shows the delivery methods bottom menu and
        // navigation stays on home.
        assertNotNull((home as FragmentActivity).supportFragmentManager.findFragmentByTag("HomeMyShoppingDeliveryMethodsBottomMenu"))
        assertEquals(R.id.navigation_home, lobby.findNavController().currentDestination?.id)
    }

    @Test
    fun la1_landingShowsItsSlidersAndCardGrids() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        val landing = openLanding(home)
        // Waits until the card grid's title is among the screen's texts.
        AppDriver.settle { AppDriver.texts(home).contains("Compra por categor\u00eda") }
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("Lo mejor de la semana", "Compra por categor\u00eda", "L\u00e1cteos", "Aseo")))
        // Two components back the two sections whose texts are checked above.
        assertEquals(2, landing.viewModel.components.value.size)
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "landing-mercado" })
    }

    @Test
    fun la2_landingComponentsReachTheirScreens() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        val landing = openLanding(home)
        // The taps' events are recorded on their way to the fragment's observer, which clears them.
        val events = mutableListOf<NavigationEvent>()
        // The LiveData the fragment already observes. Every value set on the replacement is also
        // set on it.
        val original = landing.viewModel.navigationEvent
        landing.viewModel.navigationEvent = object : MutableLiveData<NavigationEvent?>() {
            override fun setValue(value: NavigationEvent?) {
                // Null values, such as the observer's clearing, pass through but are not recorded,
                // so events holds only the taps.
                value?.let(events::add)
                // The landing's view made again on coming back from the list observes this one;
                // set first, so that the observer's clearing of the event is what it keeps.
                super.setValue(value)
                original.value = value
            }
        }
        // The sections are looked up each time: the landing's view is made again on coming back.
        fun sections() = landing.view?.findViewById<RecyclerView>(R.id.landingSections)
        // Uses a longer wait for the section's holder, since it can come from a view made again,
        // then returns that section's inner item list.
        fun items(section: Int): RecyclerView {
            AppDriver.settle(3000) { sections()?.findViewHolderForAdapterPosition(section) != null }
            return sections()!!.findViewHolderForAdapterPosition(section)!!.itemView.findViewById(R.id.landingSectionItems)
        }

        // A category list, then (back on the landing) a department's categories.
        tapItem(items(1), 0)
        // Item 0 of section 1 is a category and opens the product list with departmentCategory
        // set.
        AppDriver.settle { landing.findNavController().currentDestination?.id == R.id.myShoppingPLPFragment2 }
        assertEquals(R.id.myShoppingPLPFragment2, landing.findNavController().currentDestination?.id)
        assertEquals("lacteos", landing.findNavController().currentBackStackEntry?.arguments?.getString("departmentCategory"))
        home.onBackPressed()
        AppDriver.settle { landing.findNavController().currentDestination?.id == R.id.landingFragment }
        // Item 1 of the same section is a department and opens the categories screen.
        tapItem(items(1), 1)
        AppDriver.settle { landing.findNavController().currentDestination?.id == R.id.myShoppingCategoriesFragment2 }
        // Exactly these two events, in tap order. A repeated event would break the equality.
        assertEquals(
            listOf(
                NavigationEvent.ToPlp("mercado", "lacteos", "", "L\u00e1cteos"),
                NavigationEvent.ToDepartment("aseo", "Aseo")
            ),
            events
        )
        assertEquals(R.id.myShoppingCategoriesFragment2, landing.findNavController().currentDestination?.id)
        assertEquals("aseo", landing.findNavController().currentBackStackEntry?.arguments?.getString("department"))
        // checkAddress is false or unset in preferences after both taps.
        assertFalse(SharedPreferenceUtils.getPreferences(context).getBoolean("checkAddress", false))
    }
}
