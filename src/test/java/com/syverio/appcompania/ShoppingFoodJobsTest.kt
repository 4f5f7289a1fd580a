package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.google.gson.JsonParser
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingCartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** S19, S20, S22, Se1, Se2, S2, S3: the web checkout, the cart kept in sync, search and the food home and halls. */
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

    @Test
    fun s19_webCheckoutPlacesTheOrderAndClearsTheCart() {
        val home = signedInHome()
        val orderFormId = OrderFormRepository().getLocalOrderFormId(context)
        // Ana put two packs of rice in her cart.
        assertEquals(200, call("$baseUrl/cart/addcart", """{"orderFormId":"$orderFormId","orderItems":[{"itemId":"1001","quantity":2,"sellerId":"1"}]}""").first)
        AppDriver.lobby(home).fragmentLobbyBinding.widgetHeader.buttonCart.performClick()
        AppDriver.settle { shown<MyShoppingCartFragment>(home) != null }
        val cart = shown<MyShoppingCartFragment>(home)!!
        assertEquals(R.id.myShoppingCartFragment, cart.findNavController().currentDestination?.id)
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
        val placedUrl = "$baseUrl/" + JsonParser.parseString(answer).asJsonObject.get("redirect").asString
        web.loadUrl(placedUrl)
        web.webViewClient.onPageFinished(web, placedUrl)
        AppDriver.settle { requests("getopenorders").isNotEmpty() }

        assertEquals(mapOf("1001|1" to 2), FoodState.orders.last { it.orderFormId == orderFormId }.lines)
        assertTrue(CartState.carts[orderFormId]!!.lines.isEmpty())
        // The app cleared its cart and asked for Ana's open orders again.
        assertNull(OrderFormRepository().getLocalOrderForm(context))
        assertEquals("0", SharedPreferenceUtils.getPreferences(context).getString("cartItemsNumber", null))
        assertEquals("iaccess-ana", requests("getopenorders").last().bearer)
    }
}
