/*
 * Checks the lobby's coupon cards, coupon activation and redemption, the frequent-products
 * section, order-form creation with push channel linking, and the cart badge, each on a
 * Robolectric home launched through AppDriver. Each test waits with settle for the state it
 * asserts. It then reads the backend's recorded requests through requests(endpoint) and the stub
 * state in CartState, DiscountState and LobbyState. setUp empties the request log and the active
 * discounts, so that single() and isEmpty() see only the current test's calls. A test that
 * rewrites the Firestore lobby parametrization keeps the earlier document, so tearDown can put it
 * back or delete it.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.NavAction
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.syverio.appcompania.views.lobby.fragments.LobbyFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubs.backend.CartState
import stubs.backend.DiscountState
import stubs.backend.LobbyState
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import java.net.HttpURLConnection
import java.net.URL

/** L3, L13, L14: the lobby's coupons, its order form and push channel, and the cart badge. */
@RunWith(RobolectricTestRunner::class)
class LobbyCartJobsTest {

    /**
     * A getter, so every use reads the application of the test that is running rather than one
     * captured at construction.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Clears under the list's own lock, the same one requests() takes. Without this, calls
        // left over from an earlier test would make the single() assertions below fail.
        synchronized(AppDriver.backend().requests) { AppDriver.backend().requests.clear() }
        // Empties the activated coupons, so the membership check in the activation test reflects
        // only its own tap.
        synchronized(DiscountState) { DiscountState.active.clear() }
    }

    /**
     * Matches the endpoint name or a path segment, so a call to a path such as
     * /x/associatechannelid/ID is found by name. filter returns a new list built under the lock,
     * so callers iterate it without holding the lock.
     */
    private fun requests(endpoint: String) = synchronized(AppDriver.backend().requests) {
        AppDriver.backend().requests.filter { it.endpoint == endpoint || it.path.contains("/$endpoint/") }
    }

    /** The lobby once the order form it asked for on entry is stored. */
    private fun lobbyWithOrderForm(home: Activity): LobbyFragment {
        // Waits until an order form is stored in preferences, because the cart, redeem and
        // push-channel checks read its orderFormId. Only then is the lobby fragment looked up.
        AppDriver.settle { SharedPreferenceUtils.getOrderForm(context) != null }
        return AppDriver.lobby(home)
    }

    /** The coupon card of the lobby's discounts list showing this brand. */
    private fun couponCard(lobby: LobbyFragment, brand: String): View? {
        // Forces a measure and layout, 1080 wide and at most 600 high, so the list binds child
        // views. Only children laid out within that height are searched, so a card further down
        // yields null.
        val list = lobby.fragmentLobbyBinding.recyclerViewDiscounts
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        // Null when no bound child shows the brand, which lets callers pass this straight to
        // settle as a condition.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.textView_discountBrand)?.text == brand }
    }

    /** The Mi descuento screen is not in this build: a blank stand-in takes its place in the lobby's graph. */
    private fun standInMyDiscountScreen(lobby: LobbyFragment): Int {
        // Builds a fragment destination holding an empty Fragment with a fresh id and adds it to
        // the current graph. It then points the home node's action at it, so the lobby's
        // navigation through that action lands on an id the test can compare.
        val nav = lobby.findNavController()
        val screen = nav.navigatorProvider.getNavigator(FragmentNavigator::class.java).createDestination()
        screen.id = View.generateViewId()
        screen.setClassName(Fragment::class.java.name)
        nav.graph.addDestination(screen)
        nav.graph.findNode(R.id.navigation_home)!!.putAction(R.id.action_navigation_home_to_my_discount_navigation2, NavAction(screen.id))
        return screen.id
    }

    /** What the shopping screens (not in this build) do when a product is added: addcart on the user's order form. */
    private fun addToCart(orderFormId: String, itemId: String, quantity: Int) {
        // The base URL comes from a system property, so this posts directly to the backend the app
        // uses, without going through any app code.
        val url = URL(System.getProperty("backend.url") + "/cart/addcart")
        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Uses the same bearer and app token as the signed-in session, so the cart line is written
        // for that user.
        connection.setRequestProperty("authorization", "Bearer iaccess-ana")
        connection.setRequestProperty("AuthorizationAPP", "access-ana")
        // use closes the stream after writing. The body adds one line with sellerId 1, which the
        // stub cart keys as itemId|sellerId, e.g. 1001|1 with quantity 2.
        connection.outputStream.use {
            it.write("""{"orderFormId":"$orderFormId","orderItems":[{"itemId":"$itemId","quantity":$quantity,"sellerId":"1"}]}""".toByteArray())
        }
        // Reading responseCode sends the request, so a failed add stops the test here rather than
        // at the badge check.
        assertEquals(200, connection.responseCode)
    }

    @Test
    fun l3_couponCarouselShowsTermsAndActivatesACoupon() {
        val home = AppDriver.launchSignedIn()
        val lobby = AppDriver.lobby(home)
        // Waits until the brand's card is bound in the discounts list before reading texts.
        AppDriver.settle { couponCard(lobby, "Alpina") != null }
        assertTrue(AppDriver.texts(home).containsAll(listOf("Alpina", "Colcafé")))
        // The same card view serves both the terms tap and the activation tap below.
        val card = couponCard(lobby, "Alpina")!!

        // The terms link opens a dialog. getLatestDialog returns the most recently shown one,
        // which is the dialog the next lines check.
        card.findViewById<View>(R.id.textView_discountTerms).performClick()
        AppDriver.settle(300)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Válido hasta agotar existencias. Máximo 4 unidades por cliente.", dialog.findViewById<TextView>(R.id.textView_legal).text)
        // The close button must dismiss the dialog before the card itself is tapped.
        dialog.findViewById<View>(R.id.button_close).performClick()
        assertFalse(dialog.isShowing)

        // The destination is added before the tap, so the navigation that follows activation has a
        // target.
        val myDiscount = standInMyDiscountScreen(lobby)
        card.performClick()
        // Tapping the card body, unlike its terms link, activates the coupon. The request carries
        // dhCuponId, the stub lists it as active under the user's bearer, and the lobby moves to
        // the added screen.
        AppDriver.settle { requests("activatecoupon").isNotEmpty() }
        assertEquals("DH-1001", requests("activatecoupon").single().json().get("dhCuponId").asString)
        assertTrue("DH-1001" in DiscountState.active["iaccess-ana"].orEmpty())
        assertEquals(myDiscount, lobby.findNavController().currentDestination?.id)
    }

    /** Ana chose her address and logged in earlier: her delivery method and session tokens are kept. */
    private fun saveAddressAndSession() {
        // commit writes synchronously, so the delivery method is stored before the home is
        // launched.
        SharedPreferenceUtils.getPreferences(context).edit().putString("deliveryMethod",
            """{"type":"DO","validateCoverage":false,"address":{"city":"Medellín","formattedAddress":"Calle 10 # 43-20"}}""").commit()
        // The redeem and badge tests rely on both the delivery method and these session tokens
        // being saved.
        SharedPreferenceUtils.saveSessionTokens(SessionTokens("session-ana", "refresh-ana", "token-ana", "segment-ana", "1"), context)
    }

    /** Taps "Redimir" on the lobby's coupon of this brand. */
    private fun redeem(lobby: LobbyFragment, brand: String) {
        // couponCard returns null until the list has bound the card, so this waits for it before
        // tapping.
        AppDriver.settle { couponCard(lobby, brand) != null }
        couponCard(lobby, brand)!!.findViewById<View>(R.id.button_discountRedeem).performClick()
        // Returns once a syncorderform call is recorded. Callers read it with single(), so redeem
        // is used once per test.
        AppDriver.settle { requests("syncorderform").isNotEmpty() }
    }

    @Test
    fun l3_redeemPutsTheCouponsProductInTheCart() {
        saveAddressAndSession()
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyWithOrderForm(home)
        redeem(lobby, "Colcafé")
        val orderFormId = SharedPreferenceUtils.getOrderForm(context)!!.orderFormId
        // The body nests the local order form under orderFormLocal, and its id must equal the one
        // the lobby stored.
        val sent = requests("syncorderform").single().json().getAsJsonObject("orderFormLocal")
        assertEquals(orderFormId, sent.get("orderFormId").asString)
        // The stub cart fills only after the sync, so this waits for lines rather than asserting
        // at once.
        AppDriver.settle { CartState.carts[orderFormId]?.lines?.isNotEmpty() == true }
        // Lines map itemId|sellerId to quantity: one unit of item 100202 from seller 1.
        assertEquals(mapOf("100202|1" to 1), CartState.carts[orderFormId]?.lines)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The latest dialog is the confirmation shown after redeeming, and its message begins with
        // the product count.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message).text.startsWith("Tienes 1 productos"))
    }

    @Test
    fun l3_guestIsNotAskedForCoupons() {
        val home = AppDriver.launchGuest()
        lobbyWithOrderForm(home)
        // A plain wait instead of a condition, since what is checked is that no coupon request
        // ever happens.
        AppDriver.settle(1000)
        assertTrue(requests("getdiscountslobby").isEmpty())
        assertFalse(AppDriver.texts(home).contains("Alpina"))
    }

    /** The lobby's parametrization as it was before a test changed it (null: none). */
    private var parametrization: Map<String, Any>? = null
    /**
     * Set by showFrequentProductsSection before it writes. tearDown restores the document only
     * when this flag is set.
     */
    private var parametrizationChanged = false
    /**
     * A getter, so each use takes a fresh document reference from the current FirebaseFirestore
     * instance.
     */
    private val parametrizationDoc get() = FirebaseFirestore.getInstance().collection("lobby").document("parametrization")

    /** The lobby's parametrization with its frequent-products section shown (the rest as it is, or hidden). */
    private fun showFrequentProductsSection() {
        // Reads the task's result directly, which needs the task to be complete already. data is
        // null when no document exists, and that null later makes tearDown delete instead of
        // restore.
        parametrization = parametrizationDoc.get().result.data
        parametrizationChanged = true
        val hidden = mapOf(
            "notification" to false,
            "servicesBar" to mapOf("visible" to false, "mainTabs" to emptyList<Any>()),
            "mainHalls" to mapOf("visible" to false, "rows" to emptyList<Any>())
        )
        // With map +, later keys win. The hidden defaults apply only to keys the saved document
        // lacks, and sectionFrequentProducts always overrides. E.g. a stored notification of true
        // stays true, while a missing mainHalls becomes hidden.
        parametrizationDoc.set(hidden + (parametrization ?: emptyMap()) + ("sectionFrequentProducts" to mapOf(
            "visible" to true, "title" to "Tus frecuentes", "backgroundColor" to "#FFF4CC", "textColor" to "#231F20"
        )))
    }

    @After
    fun tearDown() {
        // Tests that never changed the parametrization leave Firestore untouched.
        if (!parametrizationChanged) return
        val previous = parametrization
        // Puts back the exact earlier document, or deletes it when there was none, so later tests
        // see the original parametrization.
        if (previous != null) parametrizationDoc.set(previous) else parametrizationDoc.delete()
    }

    @Test
    fun l4_frequentProductsShowAndLeadToShopping() {
        showFrequentProductsSection()
        // Ana chose her delivery address on an earlier visit.
        SharedPreferenceUtils.getPreferences(context).edit().putString("deliveryMethod",
            """{"type":"DO","validateCoverage":false,"address":{"city":"Medellín","street":"Calle 10 # 43-20"}}""").commit()
        // Only a session token is given. The saved association ties a fixed order form id to user
        // u-100, which the frequent-products call is made for.
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-ana", "1", userId = "u-100"), context)
        val home = AppDriver.launchSignedIn()
        val lobby = AppDriver.lobby(home)
        val section = lobby.fragmentLobbyBinding.constraintLayoutFrequentProducts
        // The section turns visible only after both the parametrization and the usualOrder reply
        // arrive.
        AppDriver.settle { section.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, section.visibility)
        // The two frequent items come from one usualOrder request, sent with the signed-in bearer.
        assertEquals(2, lobby.lobbyViewModel.frequentProductItems.value?.size)
        assertTrue(requests("usualOrder").single().bearer == "iaccess-ana")
        // The section shows in the parametrization's own title, not the fixed one.
        assertEquals("Tus frecuentes", lobby.fragmentLobbyBinding.textViewFrequentProductsTitle.text.toString())
        // The section's button moves navigation to the shopping home.
        lobby.fragmentLobbyBinding.frequentProductsButton.performClick()
        AppDriver.settle(300)
        assertEquals(R.id.myShoppingHomeFragment2, lobby.findNavController().currentDestination?.id)
    }

    @Test
    fun l4_withoutDeliveryAddressNoFrequentProducts() {
        showFrequentProductsSection()
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyWithOrderForm(home)
        // There is no saved delivery method here. So even with the section set visible, no
        // usualOrder request is made and the section stays gone.
        AppDriver.settle(1500)
        assertTrue(requests("usualOrder").isEmpty())
        assertEquals(View.GONE, lobby.fragmentLobbyBinding.constraintLayoutFrequentProducts.visibility)
    }

    @Test
    fun l13_signedInUserGetsAnOrderFormAndLinksThePushChannel() {
        lobbyWithOrderForm(AppDriver.launchSignedIn())
        val orderFormId = SharedPreferenceUtils.getOrderForm(context)!!.orderFormId
        // The stub records which user each order form belongs to, and a signed-in user's form
        // carries u-100.
        assertEquals("u-100", LobbyState.orderForms[orderFormId]?.userId)
        // The association request is sent once, carrying the profile's email.
        assertEquals("ana@correo.co", requests("associateorderformid").single().json().get("email").asString)
        // The push channel is linked with the order form id as the last path segment. That call
        // can come later, so this waits for it.
        AppDriver.settle { requests("associatechannelid").any { it.path.endsWith("/$orderFormId") } }
        assertTrue(requests("associatechannelid").any { it.path.endsWith("/$orderFormId") && it.bearer == "iaccess-ana" })
    }

    @Test
    fun l13_guestGetsAnOrderFormToo() {
        lobbyWithOrderForm(AppDriver.launchGuest())
        val orderFormId = SharedPreferenceUtils.getOrderForm(context)!!.orderFormId
        assertTrue(orderFormId.isNotEmpty())
        // last() takes the most recent creation call. A guest's bearer starts with the
        // iaccess-guest- prefix.
        val created = requests("createorderformid").last()
        assertTrue(created.bearer!!.startsWith("iaccess-guest-"))
        // A guest's form has no user and no association request, yet the push channel below is
        // still linked to it.
        assertEquals(null, LobbyState.orderForms[orderFormId]?.userId)
        assertTrue(requests("associateorderformid").isEmpty())
        AppDriver.settle { requests("associatechannelid").any { it.path.endsWith("/$orderFormId") } }
        assertTrue(requests("associatechannelid").any { it.path.endsWith("/$orderFormId") })
    }

    @Test
    fun l14_redeemedCouponCountsInTheBadge() {
        saveAddressAndSession()
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyWithOrderForm(home)
        val badge = lobby.fragmentLobbyBinding.widgetHeader.textViewCartCount
        // Before any redeem the cart is empty and the badge is hidden.
        assertEquals(View.GONE, badge.visibility)
        redeem(lobby, "Colcafé")
        // After redeeming one unit, the badge shows 1 once the lobby has requested getcart.
        AppDriver.settle { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text.toString())
        assertTrue(requests("getcart").isNotEmpty())
    }

    @Test
    fun l14_cartBadgeFollowsTheCart() {
        val home = AppDriver.launchSignedIn()
        val lobby = lobbyWithOrderForm(home)
        val orderFormId = SharedPreferenceUtils.getOrderForm(context)!!.orderFormId
        assertEquals(View.GONE, lobby.fragmentLobbyBinding.widgetHeader.textViewCartCount.visibility)

        // Adds two units outside the app, so the lobby learns of them only by asking for the cart
        // again.
        addToCart(orderFormId, "1001", 2)
        // Back on the lobby (from another tab), the badge follows the cart.
        val tabs = home.findViewById<BottomNavigationView>(R.id.nav_view)
        // Leaving for another tab and coming back makes the lobby refresh its badge. The lobby is
        // looked up again through AppDriver.lobby rather than reusing the earlier reference.
        tabs.selectedItemId = R.id.navigation_notifications
        AppDriver.settle(300)
        tabs.selectedItemId = R.id.navigation_home
        AppDriver.settle { AppDriver.lobby(home).fragmentLobbyBinding.widgetHeader.textViewCartCount.visibility == View.VISIBLE }
        val badge = AppDriver.lobby(home).fragmentLobbyBinding.widgetHeader.textViewCartCount
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("2", badge.text.toString())
        assertTrue(requests("getcart").isNotEmpty())
        assertEquals(2, CartState.carts[orderFormId]?.lines?.get("1001|1"))
    }
}
