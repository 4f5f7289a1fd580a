/*
 * Reaches a department's categories: the lobby's "Compras" service opens the shopping home, and a
 * tap on a department row there opens the categories fragment. openCategories can drop the network
 * after the home has loaded but before that tap. This lets one test check that no categories
 * request is sent. The other tests check the texts shown, the recorded requests and the address
 * stored in ProfileState.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingCategoriesFragment
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingHomeFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import stubs.backend.ProfileState
import unnamed.Address
import unnamed.AssociationResult
import unnamed.OrderFormRepository
import unnamed.SessionTokens
import unnamed.SharedPreferenceUtils

/** S4, S16, S18: a department's categories reached from the lobby through the shopping home. */
@RunWith(RobolectricTestRunner::class)
class ShoppingPlpJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Ana's home-delivery address, session and order form association, saved before launch. */
    private fun saveShoppingSession() {
        // The address carries a neighborhood and id "a-1"; s18 looks for both in the profile the
        // backend stores.
        SharedPreferenceUtils.saveDeliveryMethod(
            DeliveryMethodsModel(
                null,
                Address(addressId = "a-1", address = "Calle 10 # 20-30", street = "Calle 10 # 20-30", neighborhood = "Laureles",
                    city = "Medellín", state = "Antioquia", country = "COL", number = "20-30"),
                "DO", false
            ), context
        )
        SharedPreferenceUtils.saveSessionTokens(SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
        OrderFormRepository().createLocalOrderForm(context)
        // The user is also marked logged in, after the order form is created.
        SharedPreferenceUtils.setLoggedIn(context, loggedIn = true)
    }

    private fun host(home: Activity): NavHostFragment =
        (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment

    /**
     * reified lets `is T` work at run time. Only a fragment with a view counts, so its views can
     * be read at once.
     */
    private inline fun <reified T : Fragment> shown(home: Activity): T? =
        host(home).childFragmentManager.fragments.firstOrNull { it is T && it.view != null } as T?

    /** The row of a list that shows [text]. */
    private fun rowWith(list: RecyclerView, text: String): android.view.View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).contains(text) }

    /**
     * Unlike the product page test's walk, this one keeps TextViews whether shown or not.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Lobby → "Compras" → the shopping home → the department [department]: its categories. */
    private fun openCategories(department: String, offline: Boolean = false): Pair<Activity, MyShoppingCategoriesFragment> {
        saveShoppingSession()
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
        val departments = home.findViewById<RecyclerView>(R.id.bannerSlider)
        // Departments load after the home opens, so the wait lasts until the wanted row exists.
        AppDriver.settle { rowWith(departments, department) != null }
        if (offline) {
            // The active network's capabilities are replaced with empty ones. This happens after
            // the home has loaded its departments, so only the categories request is affected.
            val manager = context.getSystemService(ConnectivityManager::class.java)
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, ShadowNetworkCapabilities.newInstance())
        }
        rowWith(departments, department)!!.performClick()
        AppDriver.settle { shown<MyShoppingCategoriesFragment>(home) != null }
        return home to shown<MyShoppingCategoriesFragment>(home)!!
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun s4_s16_departmentCategoriesWithTheDepartmentsNotice() {
        val (home, categories) = openCategories("Licores")
        assertEquals(R.id.myShoppingCategoriesFragment2, categories.findNavController().currentDestination?.id)
        AppDriver.settle { AppDriver.texts(home).containsAll(listOf("Vinos", "Cervezas")) && AppDriver.texts(home).any { it.contains("ley seca") } }
        AppDriver.screenshot(home, File("target/plp-categories.png"))
        val texts = AppDriver.texts(home)
        assertTrue(texts.toString(), texts.containsAll(listOf("Vinos", "Cervezas")))
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "departmentsandcategories" && it.bearer == "iaccess-ana" })
        // S16: the departments' visible contingency notices (Firestore nativeContingencyMessagesDepartments), by position.
        val notices = texts.filter { it.contains("ley seca") || it.contains("entregas pueden") || it.contains("elecciones") }
        // Only each notice's first line (its title) is compared, in screen order.
        assertEquals(texts.toString(), listOf("Tiempos de entrega", "Venta de licores"), notices.map { it.substringBefore("\n") })
    }

    @Test
    fun s18_theChosenAddressIsSavedWhenTheCategoriesOpen() {
        val (_, categories) = openCategories("Carnes y pescados")
        // Reads Ana's stored addresses under the ProfileState lock and picks out "a-1". Null when
        // there are none or that id is missing.
        fun saved() = synchronized(ProfileState) { ProfileState.addresses["u-100"]?.map { it.asJsonObject }?.firstOrNull { it.get("id").asString == "a-1" } }
        AppDriver.settle { saved()?.get("neighborhood")?.asString == "Laureles" }
        // On failure the message lists every recorded request as method and path.
        assertEquals(AppDriver.backend().requests.map { it.method + " " + it.path }.toString(), "Laureles", saved()?.get("neighborhood")?.asString)
        assertTrue(saved()!!.get("isDefault").asBoolean)
        // The address header opens the delivery methods menu (which closes again at once on the
        // address already chosen).
        val opened = mutableListOf<androidx.fragment.app.Fragment>()
        // The menu closes at once, so checking the fragments present afterwards would miss it.
        // Every fragment whose view gets created is recorded instead, in the categories' own child
        // manager only (false).
        categories.childFragmentManager.registerFragmentLifecycleCallbacks(object : androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: androidx.fragment.app.FragmentManager, f: androidx.fragment.app.Fragment, v: android.view.View, s: android.os.Bundle?) { opened += f }
        }, false)
        categories.binding.headerInclude.performClick()
        AppDriver.settle { opened.any { it is unnamed.MyShoppingDeliveryMethodsBottomMenu } }
        assertTrue(opened.any { it is unnamed.MyShoppingDeliveryMethodsBottomMenu })
    }

    @Test
    fun s4_offlineTheCategoriesAreNotAskedFor() {
        // Requests are not cleared in this file, so the count before opening is the baseline and
        // the check is that it has not grown.
        val before = AppDriver.backend().requests.count { it.endpoint == "departmentsandcategories" }
        val (home, _) = openCategories("Licores", offline = true)
        AppDriver.settle(1500)
        assertEquals(before, AppDriver.backend().requests.count { it.endpoint == "departmentsandcategories" })
        // Without the request, the category names do not show up either.
        assertFalse(AppDriver.texts(home).contains("Vinos"))
    }
}
