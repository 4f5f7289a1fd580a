/*
 * Robolectric tests for the discount section's screens past its home: the coupon detail, the
 * vertical list, search, the filter and grouped sheets, and the Compose-drawn home. Every test
 * launches signed in and reaches the section through the lobby's service bar and store services.
 * It then taps real views and checks three things: the laid-out texts, the stub backend's request
 * log and active-coupon state, and the local order form's cart lines. setUp runs before each test
 * and empties the request log, resets discount state, creates an order form, stores a
 * home-delivery method and marks onboarding as seen. The helpers find the current screen or sheet
 * through three nested fragment managers. Before reading texts they lay the window out at
 * 1080x1920, so list rows are bound.
 */
package com.syverio.appcompania

import android.app.Activity
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.firestore.FirebaseFirestore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountDetailFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountFilter
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountGrouped
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeWowFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHostFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountSearchFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountVerticalListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import unnamed.SessionTokens
import stubs.backend.SecurityState
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowToast
import stubs.backend.DiscountState
import unnamed.Address
import unnamed.GetMyDiscountAppConfigUseCase
import unnamed.OrderFormRepository
import unnamed.PreferenceStorage
import unnamed.SharedPreferenceUtils
import java.io.File

/**
 * D4… (Mi descuento's screens beyond the home): started from the lobby (Ana's session, a
 * home-delivery address chosen), "Servicios" then "Mi descuento", then a tap on a coupon.
 */
@RunWith(RobolectricTestRunner::class)
class DiscountScreensJobsTest {

    /**
     * A getter, so each use reads the Robolectric application at that moment rather than one
     * captured when the test class is built.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppDriver.backend()
        // Cleared under the list's own lock, the same one requests() takes, so each test counts
        // only its own calls; the limit tests compare request counts before and after a tap.
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
        // The tests assert exact sets of active coupons, so coupons activated by an earlier test
        // must not carry over.
        DiscountState.reset()
        AppDriver.online()
        // A local order form has to exist before launch; cartQuantity reads it, and the detail's
        // unit count comes from it.
        OrderFormRepository().createLocalOrderForm(context)
        // Type "DO" with a full address; its city is what the session-update request is expected
        // to carry in the first test.
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(null, Address(id = "a-1", address = "Calle 10 # 20-30", city = "Medellín"), "DO", false), context
        )
        // Ana has seen the onboarding already.
        context.getSharedPreferences("data", 0).edit().putBoolean("onboardingNewMyDiscountIsAlreadyShown", true).commit()
    }

    /**
     * Filters under the lock and returns a new list, so a size taken before a tap is not changed
     * by requests recorded afterwards.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    /**
     * Measuring and laying out the decor view at an exact 1080x1920 makes RecyclerViews bind their
     * rows before AppDriver.texts reads the window. Several wait conditions call this, so each
     * poll lays the window out again.
     */
    private fun laidOut(activity: Activity): List<String> {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return AppDriver.texts(activity)
    }

    /**
     * Scrolls first because the row may not be bound yet, then waits up to 1000 for its holder. If
     * the row never appears, the !! fails the test. The 300 settle lets the click's effects run.
     */
    private fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /**
     * Waits until the service bar has items, then taps "Servicios" and then "Mi descuento" by
     * name. An absent name gives index -1, for which no holder is found, so the tap fails.
     */
    private fun tapMyDiscount(lobby: LobbyFragment) {
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar,
            lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices,
            lobby.storeServicesAdapter.items.indexOfFirst { it.name == "Mi descuento" })
    }

    /** The screen shown inside Mi descuento's own nav host. */
    private fun screen(activity: Activity): Fragment? {
        // The path is: the lobby's nav host, then the section's host fragment among its children,
        // then that host's own nav host in fragmentContainerView.
        val lobbyHost = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        // Null once the section's host is gone from the lobby; the back-navigation test waits for
        // exactly this to confirm the section was left.
        val host = lobbyHost.childFragmentManager.fragments.firstOrNull { it is NewMyDiscountHostFragment } ?: return null
        val inner = host.childFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        // Prefers the inner nav host's primary navigation fragment; when none is set, it uses its
        // last child.
        return inner.childFragmentManager.primaryNavigationFragment ?: inner.childFragmentManager.fragments.lastOrNull()
    }

    /**
     * Waits up to 8000 until two things hold: the home's view model has discounts, and the first
     * brand the tests use is laid out. If the wait ends without that, the cast throws.
     */
    private fun openHome(activity: Activity): NewMyDiscountHomeFragment {
        tapMyDiscount(AppDriver.lobby(activity))
        AppDriver.settle(8000) {
            (screen(activity) as? NewMyDiscountHomeFragment)?.viewModel?.discounts?.isNotEmpty() == true && "Alpina" in laidOut(activity)
        }
        return screen(activity) as NewMyDiscountHomeFragment
    }

    /** The coupon card showing [brand] on screen (the innermost row holding it, not its section). */
    private fun card(activity: Activity, brand: String): View? {
        // Lays out first so the rows being searched exist.
        laidOut(activity)
        fun find(view: View): View? {
            // An invisible view hides its whole subtree, so none of it can match.
            if (view.visibility != View.VISIBLE) return null
            // Children are tried before the view itself, so the deepest matching row wins; a
            // section that also holds the brand text matches only if no row inside it did.
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            // findViewById also checks the view itself, hence the id test, which keeps the brand
            // label from matching itself. Requiring a RecyclerView parent restricts matches to
            // list rows. Only the first brand label in a subtree is compared.
            if (view.findViewById<TextView?>(R.id.textView_discountBrand)?.text == brand &&
                view.id != R.id.textView_discountBrand && (view.parent as? RecyclerView) != null) return view
            return null
        }
        return find(activity.window.decorView)
    }

    /** Taps [brand]'s coupon card on the home and waits for its detail. */
    private fun openDetail(activity: Activity, brand: String): NewMyDiscountDetailFragment {
        // Fails with a null-pointer error if no card for the brand is on screen.
        card(activity, brand)!!.performClick()
        // The detail counts as open once its fragment has a view and the brand text is laid out.
        AppDriver.settle(3000) {
            (screen(activity) as? NewMyDiscountDetailFragment)?.view != null && brand in laidOut(activity)
        }
        return screen(activity) as NewMyDiscountDetailFragment
    }

    /** A department's tab on the home. */
    private fun tab(activity: Activity, name: String): View? {
        // Depth-first: the first TextView with exactly this text and a click listener is returned.
        // Unlike card, this ignores visibility.
        fun find(v: View): View? = if (v is TextView && v.text == name && v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        laidOut(activity)
        return find(activity.window.decorView)
    }

    /** The sheet of type [T] open over Mi descuento's screens. */
    private inline fun <reified T : Fragment> sheet(activity: Activity): T? {
        // Same path as screen, but sheets are found by type among the inner nav host's children,
        // not taken as its primary fragment; the reified T lets filterIsInstance work at runtime.
        val lobbyHost = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        val host = lobbyHost.childFragmentManager.fragments.firstOrNull { it is NewMyDiscountHostFragment } ?: return null
        val inner = host.childFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        return inner.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()
    }

    /** Lays out a sheet's window and gives its visible texts. */
    private fun sheetTexts(sheet: androidx.fragment.app.DialogFragment): List<String> {
        // A dialog has its own window, so laying out the activity's decor view does not reach it.
        // The !! fails if the sheet has no dialog or window.
        val root = sheet.dialog!!.window!!.decorView
        // The height is AT_MOST 1920, so the sheet takes its own height up to the screen. The
        // layout then uses that measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
        val out = mutableListOf<String>()
        // Collects visible, non-blank texts depth-first. An invisible view skips its whole
        // subtree, as in card.
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Types [text] in Mi descuento's search and presses the keyboard's search key. */
    private fun search(activity: Activity, home: NewMyDiscountHomeFragment, text: String): NewMyDiscountVerticalListFragment {
        // Tapping the home's search field opens the search screen, which this waits for before
        // reaching into its binding.
        home.binding!!.searchField.performClick()
        AppDriver.settle(3000) { (screen(activity) as? NewMyDiscountSearchFragment)?.view != null }
        val input = (screen(activity) as NewMyDiscountSearchFragment).binding.IncludeHeader.searchDiscountInput
        input.setText(text)
        // Simulates the keyboard's search key on the input, after the text is set.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppDriver.settle(3000) { (screen(activity) as? NewMyDiscountVerticalListFragment)?.view != null }
        // An extra settle after the list appears lets it draw its results.
        AppDriver.settle(300)
        return screen(activity) as NewMyDiscountVerticalListFragment
    }

    /**
     * Snapshot of the test user's active coupon ids, taken under DiscountState's lock; if that
     * user has no entry, the set is empty.
     */
    private fun activeCoupons(): Set<String> = synchronized(DiscountState) { DiscountState.active["iaccess-ana"].orEmpty().toSet() }

    /**
     * 0 in three cases: no local form, no item list, or no added line with this product code. A
     * removed line and a zero quantity therefore read the same.
     */
    private fun cartQuantity(plu: String): Int =
        OrderFormRepository().getLocalOrderForm(context)?.items?.add?.firstOrNull { it.id == plu }?.quantity ?: 0

    // --- D4: a coupon's detail --------------------------------------------------------------

    @Test
    fun d1_theHomeMovesTheSessionToTheDeliveryAddress() {
        // Ana's session, as her sign-in keeps it.
        val ana = AppDriver.backend().users.first { it.getAsJsonObject("profile").get("id").asString == "u-100" }
        // Registers the session token with the stub's security state, mapped to the user's JSON,
        // so the backend treats that token as this user.
        synchronized(SecurityState) { SecurityState.sessionTokens["session-ana"] = ana }
        // The same token stored on the device, as a signed-in session would leave it.
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana"), context)
        openHome(AppDriver.launchSignedIn())
        // The update names her session and the address's city; the service's new tokens are kept.
        AppDriver.settle { SharedPreferenceUtils.getSessionTokens(context)?.regionId == "region-1" }
        assertTrue(requests("updatesessiontokens").any { "session-ana" in it.body && "Medellín" in it.body })
        assertEquals("region-1", SharedPreferenceUtils.getSessionTokens(context)?.regionId)
    }

    @Test
    fun d4_couponDetailActivatesTheCouponAndPutsItsProductInTheCart() {
        val activity = AppDriver.launchSignedIn()
        openHome(activity)
        val detail = openDetail(activity, "Alpina")
        val buttons = detail.binding.newMyDiscountButtons
        // Before activation, the detail shows the discount, the product name and the activate
        // label.
        assertTrue(laidOut(activity).containsAll(listOf("20% dto", "Yogur Alpina 1000 g", "Activar")))
        // Writes a picture of the detail under target for inspection.
        AppDriver.screenshot(activity, File("target/discount-detail.png"))

        // The wait needs both the server-side activation and the buy button's appearance, since
        // the asserts read both.
        buttons.constraintLayoutMyDiscountActivate.performClick()
        AppDriver.settle(5000) { "DH-1001" in activeCoupons() && buttons.constraintLayoutMyDiscountBuy.visibility == View.VISIBLE }
        // The set holds two ids: the coupon already active before the test, and the one just
        // activated.
        assertEquals(setOf("DH-1001", "DH-1002"), activeCoupons())
        // Once active, the same button offers deactivation.
        assertEquals("Desactivar", buttons.appCompatTextViewMyDiscountActivate.text.toString())

        // "Comprar": the product goes to the cart, and the detail shows its unit.
        buttons.constraintLayoutMyDiscountBuy.performClick()
        // Waits for the cart line's quantity of 1 and for the unit counter to replace the buy
        // action.
        AppDriver.settle(5000) { cartQuantity("100101") == 1 && buttons.appCompatTextViewUnit.visibility == View.VISIBLE }
        assertEquals(1, cartQuantity("100101"))
        assertEquals("1", buttons.appCompatTextViewUnit.text.toString())

        // The detail's back arrow goes back to Mi descuento's home; back there leaves the section.
        detail.binding.toolbar.imageViewBack.performClick()
        // The back arrow pops the detail off the section's inner nav host.
        AppDriver.settle(3000) { screen(activity) is NewMyDiscountHomeFragment }
        assertTrue(screen(activity) is NewMyDiscountHomeFragment)
        // Back on the section's home removes the section's host fragment, so screen returns null.
        activity.onBackPressed()
        AppDriver.settle(3000) { screen(activity) == null }
        assertTrue(AppDriver.lobby(activity).isVisible)
        // Mi descuento opened again: the detail shows the unit in the cart, not "Comprar".
        openHome(activity)
        // The second opening is a new detail fragment. The unit shown must still come from the
        // cart in the local order form, so the quantity survives leaving the section.
        val again = openDetail(activity, "Alpina").binding.newMyDiscountButtons
        AppDriver.settle(3000) { again.appCompatTextViewUnit.visibility == View.VISIBLE }
        assertEquals("1", again.appCompatTextViewUnit.text.toString())
    }

    @Test
    fun d4_aCouponPastTheActivationLimitIsNotActivatedFromItsDetail() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        // Colcafé is active; Alpina makes two, the parametrization's limit.
        card(activity, "Alpina")!!.findViewById<View>(R.id.button_discountRedeem).performClick()
        // Two active coupons is the limit the later activation must hit.
        AppDriver.settle(5000) { home.viewModel.countActiveCoupons() == 2 && "DH-1001" in activeCoupons() }
        // Samsung's coupon (Tecnología) is a single one: its card opens its detail.
        tab(activity, "Tecnología")!!.performClick()
        // A tab switch rebinds the list, so the wait polls until the other department's card is
        // drawn.
        AppDriver.settle(2000) { card(activity, "Samsung") != null }
        val detail = openDetail(activity, "Samsung")
        // Request count taken just before the tap, so an equal count afterwards means the refusal
        // happened on the device and nothing was sent.
        val before = requests("activatecoupon").size
        detail.binding.newMyDiscountButtons.constraintLayoutMyDiscountActivate.performClick()
        AppDriver.settle(1000)
        assertEquals(before, requests("activatecoupon").size)
        assertEquals(setOf("DH-1001", "DH-1002"), activeCoupons())
        // The button keeps its inactive label when activation is refused.
        assertEquals("Activar", detail.binding.newMyDiscountButtons.appCompatTextViewMyDiscountActivate.text.toString())
    }

    // --- D5: the vertical list ----------------------------------------------------------------

    @Test
    fun d5_activatedCouponsOpenInTheVerticalListAndADeactivatedOneLeavesIt() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        // Alpina is activated on the home first; Colcafé is active already.
        card(activity, "Alpina")!!.findViewById<View>(R.id.button_discountRedeem).performClick()
        // Both the view model's count and the stub's state must show the second coupon before the
        // list is opened.
        AppDriver.settle(5000) { home.viewModel.countActiveCoupons() == 2 && "DH-1001" in activeCoupons() }
        // The home's activated-coupons container opens the vertical list of active coupons.
        home.binding!!.activatedCouponsContainer.performClick()
        AppDriver.settle(3000) { screen(activity) is NewMyDiscountVerticalListFragment && "Colcafé" in laidOut(activity) }
        val list = screen(activity) as NewMyDiscountVerticalListFragment
        // The list holds the two active coupons, with no error (nothing failed).
        val texts = laidOut(activity)
        // The list shows only active coupons: the grouped brand is not active and stays out, and
        // no registration error text is shown.
        assertTrue(texts.containsAll(listOf("Colcafé", "Alpina")))
        assertFalse("Zenú" in texts)
        assertFalse(activity.getString(R.string.new_my_discount_error_registering_coupon) in texts)
        // The header counts the results with a plural label for 2.
        assertEquals("2 resultados", list.binding.IncludeHeader.layoutResultsField.text.toString())
        AppDriver.screenshot(activity, File("target/discount-vertical-list.png"))

        // On an active card the same redeem button deactivates the coupon.
        card(activity, "Colcafé")!!.findViewById<View>(R.id.button_discountRedeem).performClick()
        AppDriver.settle(5000) { activeCoupons() == setOf("DH-1001") && home.viewModel.countActiveCoupons() == 1 }
        assertEquals(setOf("DH-1001"), activeCoupons())
        // Exactly one deactivation request, since setUp cleared the log.
        assertEquals(1, requests("deactivatecoupon").size)
        // The list draws its coupons again: Colcafé leaves it.
        AppDriver.settle(5000) { list.binding.IncludeHeader.layoutResultsField.text.toString() == "1 resultado" }
        // Singular label for one result, after the list rebuilds without the deactivated coupon.
        assertEquals("1 resultado", list.binding.IncludeHeader.layoutResultsField.text.toString())
        assertFalse("Colcafé" in laidOut(activity))
    }

    @Test
    fun d5_anActiveCouponsUnitsChangeFromItsCardInTheVerticalList() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        home.binding!!.activatedCouponsContainer.performClick()
        AppDriver.settle(3000) { screen(activity) is NewMyDiscountVerticalListFragment && card(activity, "Colcafé") != null }
        // Looks the card up again on each call, because rebinding may replace the row's view.
        fun units() = card(activity, "Colcafé")!!.findViewById<TextView>(R.id.textView_discountQuantity).text.toString()
        card(activity, "Colcafé")!!.findViewById<View>(R.id.button_discountPlus).performClick()
        card(activity, "Colcafé")!!.findViewById<View>(R.id.button_discountPlus).performClick()
        // Two plus taps give 2 units, in the cart line and on the card alike.
        AppDriver.settle(2000) { cartQuantity("100202") == 2 && units() == "2" }
        assertEquals(2, cartQuantity("100202"))
        // Opened again from the home, the card starts from the cart's 2 units.
        activity.onBackPressed()
        // Back leaves the list for the home, and the list is opened again from there.
        AppDriver.settle(3000) { screen(activity) is NewMyDiscountHomeFragment }
        home.binding!!.activatedCouponsContainer.performClick()
        AppDriver.settle(3000) { screen(activity) is NewMyDiscountVerticalListFragment && card(activity, "Colcafé") != null }
        // The new list's card starts from the cart's quantity, not from zero.
        AppDriver.settle(2000) { units() == "2" }
        assertEquals("2", units())
        card(activity, "Colcafé")!!.findViewById<View>(R.id.button_discountMinus).performClick()
        card(activity, "Colcafé")!!.findViewById<View>(R.id.button_discountMinus).performClick()
        // Two minus taps bring the quantity back to 0; cartQuantity also reads 0 if the line is
        // dropped.
        AppDriver.settle(2000) { cartQuantity("100202") == 0 && units() == "0" }
        assertEquals(0, cartQuantity("100202"))
    }

    // --- D6: the search -----------------------------------------------------------------------

    @Test
    fun d6_aSearchFromTheHomeListsTheMatchingCouponsAndIsKeptInTheHistory() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        // A lowercase term still matches the brand, whose name is capitalised.
        search(activity, home, "alpina")
        AppDriver.settle(2000) { "Alpina" in laidOut(activity) }
        val texts = laidOut(activity)
        assertTrue("Alpina" in texts)
        assertFalse("Colcafé" in texts)
        // The history holds exactly this one term, since earlier tests' searches are not expected
        // there.
        assertEquals(listOf("alpina"), PreferenceStorage.getLastSearchedList(context))
        AppDriver.screenshot(activity, File("target/discount-search-results.png"))

        // Back on the search, the last search is listed under its title.
        activity.onBackPressed()
        // The results list was pushed on top of the search screen, so back returns to it, now
        // listing the term.
        AppDriver.settle(3000) { screen(activity) is NewMyDiscountSearchFragment && "alpina" in laidOut(activity) }
        assertTrue(laidOut(activity).containsAll(listOf("Búsquedas recientes", "alpina")))
        // The search's back arrow goes back to the home.
        (screen(activity) as NewMyDiscountSearchFragment).binding.IncludeHeader.backButton.performClick()
        // The search's own back arrow returns to the section's home.
        AppDriver.settle(3000) { screen(activity) is NewMyDiscountHomeFragment }
        assertTrue(screen(activity) is NewMyDiscountHomeFragment)
    }

    @Test
    fun d6_aSearchWithNoMatchShowsTheEmptyStateAndIsNotKept() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        // A term with no matching coupon.
        val list = search(activity, home, "xyzzy")
        assertEquals(View.VISIBLE, list.binding.layoutEmptyMyDiscount.root.visibility)
        val texts = laidOut(activity)
        assertFalse("Alpina" in texts)
        assertFalse("Colcafé" in texts)
        // A search with no results leaves the history empty.
        assertEquals(emptyList<String>(), PreferenceStorage.getLastSearchedList(context))
    }

    // --- D7: the filter sheet -----------------------------------------------------------------

    @Test
    fun d7_theFilterSheetLeavesTheCouponsOfTheChosenCategory() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        // The categories button opens the filter sheet, which appears among the inner nav host's
        // children.
        home.binding!!.categoriesButton.performClick()
        AppDriver.settle(3000) { sheet<NewMyDiscountFilter>(activity)?.view != null }
        val filter = sheet<NewMyDiscountFilter>(activity)!!
        assertTrue(sheetTexts(filter).containsAll(listOf("Despensa", "Lácteos", "Carnes frías")))
        // Located by the category's alias in the sheet's adapter, not by its drawn position.
        val position = filter.adapter.categories.indexOfFirst { it.categoryAlias == "Lácteos" }
        // Called for its layout side effect: the sheet's rows must be bound before a holder can be
        // looked up.
        sheetTexts(filter)
        filter.binding.recyclerviewCategory.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
        // The clear button shows once a category is chosen.
        assertEquals(View.VISIBLE, filter.binding.clearButton.visibility)
        // Applying opens the vertical list of that category's coupons.
        filter.binding.applyButton.performClick()
        AppDriver.settle(3000) { (screen(activity) as? NewMyDiscountVerticalListFragment)?.view != null && "Alpina" in laidOut(activity) }
        val texts = laidOut(activity)
        // The list shows the chosen category's coupon and the category's label; coupons of other
        // categories are absent.
        assertTrue(texts.containsAll(listOf("Alpina", "Lácteos")))
        assertFalse("Colcafé" in texts)
        assertFalse("Zenú" in texts)
    }

    // --- D8: the grouped sheet ----------------------------------------------------------------

    @Test
    fun d8_aGroupOpensItsCouponsInASheetAndOnlyOneFitsUnderTheLimit() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        // Zenú's two coupons are one group; Colcafé is active, and the limit is two.
        card(activity, "Zenú")!!.performClick()
        // A grouped card opens a sheet of its coupons instead of a detail.
        AppDriver.settle(3000) { sheet<NewMyDiscountGrouped>(activity)?.view != null }
        val grouped = sheet<NewMyDiscountGrouped>(activity)!!
        assertTrue(sheetTexts(grouped).containsAll(listOf("2 cupones", "Salchichas Zenú x 10", "Jamón Zenú 450 g")))
        val rows = grouped.binding.discountsRecyclerView
        // The sheet's coupons are tapped at adapter positions 1 and 2.
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.groupedActivate).performClick()
        // With the first group coupon active, the count reaches the limit of two.
        AppDriver.settle(5000) { "DH-1004" in activeCoupons() && home.viewModel.countActiveCoupons() == 2 }
        assertEquals(setOf("DH-1002", "DH-1004"), activeCoupons())
        // Lays the sheet out again so the row shows its rebound label before the read.
        sheetTexts(grouped)
        assertEquals("Desactivar", (rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.groupedActivate) as TextView).text.toString())

        // The group's second coupon would pass the limit: refused without a request.
        val before = requests("activatecoupon").size
        // With the count at the limit, the group's other coupon is tapped.
        rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.groupedActivate).performClick()
        AppDriver.settle(1000)
        assertEquals(before, requests("activatecoupon").size)
        assertEquals(setOf("DH-1002", "DH-1004"), activeCoupons())
        // The refusal is shown as a toast with the limit message.
        assertEquals(activity.getString(R.string.new_my_discount_grouped_limit), ShadowToast.getTextOfLatestToast())
    }

    // --- D10: the "wow" home ------------------------------------------------------------------

    /** The nodes a Compose view draws (its semantics tree), top to bottom. */
    private fun composeNodes(view: View): List<SemanticsNode> {
        // Pre-order: each node is added before its children, so the list runs parent first, top to
        // bottom.
        val out = mutableListOf<SemanticsNode>()
        fun node(n: SemanticsNode) {
            out.add(n)
            n.children.forEach(::node)
        }
        fun walk(v: View) {
            // Each Compose root contributes its unmerged semantics tree, where child texts stay on
            // their own nodes instead of being merged into clickable parents.
            if (v is RootForTest) node(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /**
     * Each node's Text property is a list of annotated strings, flattened to plain strings; nodes
     * without text add nothing.
     */
    private fun composeTexts(view: View): List<String> =
        composeNodes(view).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** Firestore's appConfig/myDiscount with its view type set to [viewType]; gives the document before. */
    private fun setViewType(viewType: String, before: Map<String, Any?>? = null): Map<String, Any?> {
        // Firestore's appConfig collection, document myDiscount.
        val document = FirebaseFirestore.getInstance().collection("appConfig").document("myDiscount")
        var current: Map<String, Any?> = emptyMap()
        document.get().addOnSuccessListener { current = it.data.orEmpty() }
        // Writes either the given map or the one read here, with viewType replaced.
        document.set((before ?: current) + ("viewType" to viewType))
        // The use case's shared config gets the same view type, so the section reads it without a
        // fresh fetch.
        GetMyDiscountAppConfigUseCase.config = GetMyDiscountAppConfigUseCase.config.copy(viewType = viewType)
        return current
    }

    @Test
    fun d10_theWowHomeShowsTheFirstDepartmentsCouponsWithTheActiveCount() {
        // Keeps the document as it was, so the finally block can restore it with the regular type.
        val before = setViewType("wow")
        try {
            // Opened in two runs of one process: the first ends as a department is tapped, before the
            // screen draws it, and Robolectric drops what the main looper held, as between two tests.
            repeat(2) { run ->
                val activity = AppDriver.launchSignedIn()
                tapMyDiscount(AppDriver.lobby(activity))
                // Each poll lays the window out first, so the Compose view draws before its
                // semantics are read.
                AppDriver.settle(8000) {
                    laidOut(activity)
                    screen(activity) is NewMyDiscountHomeWowFragment && "Alpina" in composeTexts(activity.window.decorView)
                }
                val texts = composeTexts(activity.window.decorView)
                // The first department's coupons are shown, with the active-coupon count label.
                assertTrue(texts.containsAll(listOf("Mercado", "Moda", "Tecnología", "Alpina", "Colcafé", "1 cupones activados")))
                // A coupon of another department is not on the first department's page.
                assertFalse("Samsung" in texts)
                // The log is cleared only in setUp, so coupon fetches add up across the two runs:
                // 1 after the first, 2 after the second.
                assertEquals(run + 1, requests("getdiscounts").size)
                if (run == 0) {
                    // The department's click is invoked through its semantics OnClick action on
                    // the first node holding that text; no touch event is sent.
                    composeNodes(activity.window.decorView).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Tecnología" } == true }
                        .config[SemanticsActions.OnClick].action!!()
                    ShadowPausedLooper.resetLoopers()
                }
            }
        } finally {
            setViewType("regular", before)
        }
    }
}
