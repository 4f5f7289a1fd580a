package com.syverio.appcompania

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHomeFragment
import com.syverio.appcompania.views.newmydiscount.fragments.NewMyDiscountHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.DiscountState
import unnamed.OrderFormRepository
import java.io.File

/**
 * D1, D2, D3, D9 (Mi descuento): started from the lobby (Ana's session), "Servicios" then "Mi
 * descuento", as a user taps: the host and its graph, the home's coupons by department and
 * section, activating and deactivating coupons, and the onboarding shown once.
 */
@RunWith(RobolectricTestRunner::class)
class DiscountHomeJobsTest {

    @Before
    fun setUp() {
        AppDriver.backend()
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
        DiscountState.reset()
        // The empty local order form the access screen creates when a user signs in.
        OrderFormRepository().createLocalOrderForm(RuntimeEnvironment.getApplication())
    }

    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint }
    }

    // --- driving the screens ------------------------------------------------------------------

    /** Lays the window out (as a frame would) and gives its visible texts. */
    private fun laidOut(activity: Activity): List<String> {
        val root = activity.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        return AppDriver.texts(activity)
    }

    private fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** Taps "Servicios" on the lobby's service bar, then "Mi descuento" among the store services. */
    private fun tapMyDiscount(lobby: LobbyFragment) {
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar,
            lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices,
            lobby.storeServicesAdapter.items.indexOfFirst { it.name == "Mi descuento" })
    }

    private fun lobbyNav(activity: Activity) =
        ((activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    private fun host(activity: Activity): NewMyDiscountHostFragment? {
        val lobbyHost = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        return lobbyHost.childFragmentManager.fragments.firstOrNull { it is NewMyDiscountHostFragment } as NewMyDiscountHostFragment?
    }

    private fun homeOf(host: NewMyDiscountHostFragment): NewMyDiscountHomeFragment? {
        val inner = host.childFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment
        return inner.childFragmentManager.fragments.firstOrNull { it is NewMyDiscountHomeFragment } as NewMyDiscountHomeFragment?
    }

    /** Opens Mi descuento from the lobby and waits for the home with its coupons. */
    private fun openHome(activity: Activity): NewMyDiscountHomeFragment {
        tapMyDiscount(AppDriver.lobby(activity))
        var home: NewMyDiscountHomeFragment? = null
        AppDriver.settle(8000) {
            home = host(activity)?.let { homeOf(it) }
            home?.viewModel?.discounts?.isNotEmpty() == true && "Alpina" in laidOut(activity)
        }
        return home!!
    }

    /** The coupon card showing [brand] on screen. */
    private fun card(activity: Activity, brand: String): View? {
        laidOut(activity)
        fun find(view: View): View? {
            if (view.visibility != View.VISIBLE) return null
            if (view.findViewById<TextView?>(R.id.textView_discountBrand)?.text == brand &&
                view.findViewById<View?>(R.id.button_discountRedeem) != null && view.id != R.id.textView_discountBrand &&
                (view.parent as? RecyclerView) != null) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        return find(activity.window.decorView)
    }

    private fun redeemButton(activity: Activity, brand: String): Button =
        card(activity, brand)!!.findViewById(R.id.button_discountRedeem)

    private fun activeCoupons(): Set<String> = synchronized(DiscountState) { DiscountState.active["iaccess-ana"].orEmpty().toSet() }

    // --- D1, D2, D3, D9: the Mi descuento screens ----------------------------------------------

    @Test
    fun d1_myDiscountOpensFromTheLobbyWithItsOwnGraphAndShowsTheHome() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        assertEquals(R.id.newMyDiscountHostFragment, lobbyNav(activity).currentDestination?.id)
        // The preview gave way to the regular home, inside the host's own graph.
        assertEquals(R.id.NewMyDiscountHomeFragment, home.findNavController().currentDestination?.id)
        assertEquals(R.id.new_my_discount_nav_graph, home.findNavController().graph.id)
        AppDriver.screenshot(activity, File("target/discount-home.png"))
    }

    @Test
    fun d2_homeShowsTheCouponsByDepartmentAndSectionWithTheActiveCount() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        val texts = laidOut(activity)
        // Departments from the parametrization, Mercado first and selected; its coupons by category.
        assertTrue(texts.containsAll(listOf("Mercado", "Tecnología", "Despensa", "Lácteos", "Alpina", "Colcafé")))
        assertFalse("Samsung" in texts)
        // Colcafé is the one coupon active.
        assertEquals("1", home.binding!!.counterActivated.text.toString())
        assertEquals(1, requests("getdiscounts").size)
    }

    @Test
    fun d2_anotherDepartmentShowsItsCoupons() {
        val activity = AppDriver.launchSignedIn()
        openHome(activity)
        fun tab(name: String): View? {
            fun find(v: View): View? = if (v is TextView && v.text == name && v.hasOnClickListeners()) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            laidOut(activity)
            return find(activity.window.decorView)
        }
        tab("Tecnología")!!.performClick()
        AppDriver.settle(2000) { "Samsung" in laidOut(activity) }
        assertTrue("Samsung" in laidOut(activity))
        assertFalse("Alpina" in laidOut(activity))
    }

    @Test
    fun d3_aCouponPastTheActivationLimitIsNotActivated() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        redeemButton(activity, "Alpina").performClick()
        AppDriver.settle(5000) { home.binding!!.counterActivated.text.toString() == "2" }
        // Two active coupons is the parametrization's limit: a third is refused without a request.
        val before = requests("activatecoupon").size
        redeemButton(activity, "Zenú").performClick()
        AppDriver.settle(1000)
        assertEquals(before, requests("activatecoupon").size)
        assertEquals(setOf("DH-1001", "DH-1002"), activeCoupons())
        assertEquals(true, home.viewModel.showActivationLimit.value)
    }

    @Test
    fun d9_onboardingIsShownOnlyTheFirstTime() {
        val activity = AppDriver.launchSignedIn()
        val home = openHome(activity)
        val onboarding = home.binding!!.onboarding
        assertEquals(View.VISIBLE, onboarding.visibility)
        val pager = onboarding.mBinding!!.viewPager
        // Page by page to the last, then "Empezar".
        repeat(6) {
            AppDriver.settle(300)
            pager.setCurrentItem(pager.currentItem, false)
            laidOut(activity)
            val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
            if (it == 1) assertEquals(activity.getString(R.string.new_my_discount_onboarding_title_2), page.findViewById<TextView>(R.id.title).text.toString())
            page.findViewById<Button>(R.id.next).performClick()
        }
        AppDriver.settle(500)
        assertEquals(View.GONE, onboarding.visibility)
        // Back to the lobby and in again: no onboarding.
        lobbyNav(activity).popBackStack(R.id.navigation_home, false)
        AppDriver.settle(1000)
        val again = openHome(activity)
        assertEquals(View.GONE, again.binding!!.onboarding.visibility)
    }
}
