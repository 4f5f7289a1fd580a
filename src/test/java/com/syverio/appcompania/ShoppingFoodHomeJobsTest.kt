package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingAlimentosFragment
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.Address
import unnamed.AssociationResult
import unnamed.OrderFormRepository
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils
import java.io.File
import java.time.Duration

/**
 * S2: the food home (MyShoppingAlimentosFragment) from its store front (Firestore
 * SettingStoreFront/homealimentos): the highlights, the offers carousel and the frequent products.
 * No first-commit line opens the food home, so the test reaches the shopping home by taps and
 * then goes to the food home's destination through the shopping home's navigation.
 */
@RunWith(RobolectricTestRunner::class)
class ShoppingFoodHomeJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    private inline fun <reified T : Fragment> shown(home: Activity): T? {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        return host.childFragmentManager.fragments.firstOrNull { it is T && it.view != null } as T?
    }

    private fun findText(home: Activity, text: String): View? {
        fun walk(view: View): View? {
            if (view is TextView && view.text.toString() == text && view.isShown) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))?.let { return it }
            return null
        }
        return walk(home.window.decorView)
    }

    /** The texts once the lists have laid out again. */
    private fun texts(home: Activity): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return AppDriver.texts(home)
    }

    /** Ana (home delivery, a session, her order form) taps "Compras", then the food home opens. */
    private fun <T> withFoodHome(block: (Activity, MyShoppingAlimentosFragment) -> T): T {
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(null, Address(id = "a-1", address = "Calle 10 # 20-30", city = "Medellín"), "DO", false), context
        )
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
        OrderFormRepository().createLocalOrderForm(context)
        val home = AppDriver.launchSignedIn()
        AppDriver.online()
        val lobby = AppDriver.lobby(home)
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        val position = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Compras" }
        val bar = lobby.fragmentLobbyBinding.recyclerViewServicebar
        bar.scrollToPosition(position)
        AppDriver.settle(1000) { bar.findViewHolderForAdapterPosition(position) != null }
        bar.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle { shown<MyShoppingHomeFragment>(home) != null }
        shown<MyShoppingHomeFragment>(home)!!.findNavController().navigate(R.id.myShoppingAlimentosFragment)
        AppDriver.settle { shown<MyShoppingAlimentosFragment>(home) != null }
        val food = shown<MyShoppingAlimentosFragment>(home)!!
        AppDriver.settle(10000) {
            texts(home).containsAll(listOf("Pavo navideño", "Recetas fáciles", "Arroz 1 kg $4500", "1002"))
        }
        return block(home, food)
    }

    @Test
    fun s2_foodHomeShowsHighlightsOffersAndFrequentProducts() = withFoodHome { home, food ->
        AppDriver.screenshot(home, File("target/food-home.png"))
        val texts = texts(home)
        // The valid highlights of the store front (visible, with an image and a redirect), in order;
        // the first row shows.
        assertEquals(
            listOf("Pavo navideño", "Recetas fáciles", "Frutas y verduras", "Ofertas de la semana"),
            food.alimentosModel().highlightsAdapter.items.map { it.name }
        )
        assertTrue(texts.toString(), texts.containsAll(listOf("Pavo navideño", "Recetas fáciles")))
        assertTrue("Útiles escolares" !in texts && "Sin foto" !in texts)
        // The offers carousel: the products of the "ofertas" collection.
        assertTrue(texts.containsAll(listOf("Ofertas para ti", "Arroz 1 kg $4500", "Leche entera 1 L $3900")))
        assertTrue("Pavo entero $89000" !in texts)
        // The frequent products: Ana's usual products (the smart wish list gives their ids).
        assertTrue(texts.containsAll(listOf("Tus productos de siempre", "1001", "1002")))
        // A highlight opens what it redirects to, marked as coming from the food section.
        findText(home, "Pavo navideño")!!.performClick()
        val nav = food.findNavController()
        AppDriver.settle { nav.currentDestination?.id == R.id.myShoppingPDPFragment }
        assertEquals(R.id.myShoppingPDPFragment, nav.currentDestination?.id)
        assertEquals("1002", nav.currentBackStackEntry?.arguments?.getString("itemId"))
    }

    @Test
    fun s2_aHighlightOfAKindTheAppDoesNotKnowLeavesTheFoodHomeAsItIs() = withFoodHome { home, food ->
        findText(home, "Recetas fáciles")!!.performClick()
        AppDriver.settle(500)
        assertEquals(R.id.myShoppingAlimentosFragment, food.findNavController().currentDestination?.id)
        assertTrue(texts(home).contains("Ofertas para ti"))
    }
}
