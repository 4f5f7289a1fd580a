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
import unnamed.AssociationResult
import unnamed.SharedPreferenceUtils

/** F1–F7, S23, S24: the fashion screens and the pre-sale, reached from the lobby. */
@RunWith(RobolectricTestRunner::class)
class FashionJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Ana's session with a delivery address and an order form, as the lobby leaves them. */
    private fun saveAddress() {
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        SharedPreferenceUtils.saveOrderFormAssociation(AssociationResult("of-ana", "1", userId = "u-100"), context)
        SharedPreferenceUtils.saveOrderForm(AssociationResult("of-ana", "1", userId = "u-100"), context)
        // The local order form the access screen creates at sign-in.
        unnamed.OrderFormRepository().createLocalOrderForm(context)
        SharedPreferenceUtils.getPreferences(context).edit().putString(
            "deliveryMethod",
            """{"address":{"address":"Calle 10 # 20-30","street":"Calle 10 # 20-30","complement":"Casa","city":"Medellín"},"type":"DO","validateCoverage":false}"""
        ).commit()
    }

    private fun tapItem(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppDriver.settle(300)
    }

    /** The lobby's "Servicios" panel, then its "Moda" option: the fashion home. */
    private fun openFashionHome(home: Activity): FashionHomeFragment {
        val lobby = AppDriver.lobby(home)
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        tapItem(lobby.fragmentLobbyBinding.recyclerViewServicebar, lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Servicios" })
        AppDriver.settle { lobby.storeServicesAdapter.items.any { it.name == "Moda" } }
        val position = lobby.storeServicesAdapter.items.indexOfFirst { it.name == "Moda" }
        assertTrue("Moda among ${lobby.storeServicesAdapter.items.map { it.name }}", position >= 0)
        tapItem(lobby.fragmentLobbyBinding.layoutStoreServices.recyclerViewServices, position)
        assertEquals(R.id.fashion_home_fragment, Navigation.findNavController(home, R.id.nav_host_fragment_lobby).currentDestination?.id)
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment
        AppDriver.settle { host.childFragmentManager.primaryNavigationFragment is FashionHomeFragment }
        return host.childFragmentManager.primaryNavigationFragment as FashionHomeFragment
    }

    private fun list(home: Activity, id: Int): RecyclerView = home.findViewById(id)

    @Test
    fun f1_fashionHomeShowsTheTabsSectionsAndSearchesTheTabsProducts() {
        saveAddress()
        val home = AppDriver.launchSignedIn()
        openFashionHome(home)
        val tabs = list(home, R.id.tabs)
        AppDriver.settle { tabs.visibility == View.VISIBLE && (tabs.adapter?.itemCount ?: 0) > 0 }
        AppDriver.settle(500)
        val shown = AppDriver.texts(home)
        assertTrue(shown.toString(), shown.containsAll(listOf("Mujer", "Hombre", "Arkitect", "Marca aliada")))
        assertTrue(shown.toString(), shown.any { it.contains("Casa") })
        AppDriver.settle(1000)
        AppDriver.screenshot(home, java.io.File("target/fashion-home.png"))
        // The "Hombre" tab: its categories show and its recommended collection is searched.
        synchronized(FashionState) { FashionState.searches.clear() }
        tapItem(tabs, 1)
        AppDriver.settle { synchronized(FashionState) { FashionState.searches.isNotEmpty() } }
        assertEquals("1420/hombre" to "productClusterIds,category-1", synchronized(FashionState) { FashionState.searches.first() })
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.categoriesRecycler).visibility)
        assertTrue(AppDriver.texts(home).containsAll(listOf("Ropa", "Accesorios")))
        assertEquals("/Hombre/", SharedPreferenceUtils.getPreferences(context).getString("fashionSearchCategory", ""))
    }

    @Test
    fun s24_preSaleShowsItsLegalInformation() {
        saveAddress()
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("flagPreventa", true).commit()
        val home = AppDriver.launchSignedIn()
        val lobby = AppDriver.lobby(home)
        fun sheet() = lobby.parentFragmentManager.findFragmentByTag("preventa-legal") as? unnamed.PreSaleLegalBottomSheet
        AppDriver.settle { sheet()?.view?.findViewById<android.widget.TextView>(R.id.textView_preSaleLegalTitle)?.text?.isNotEmpty() == true }
        val view = sheet()!!.requireView()
        assertEquals("Preventa Éxito", view.findViewById<android.widget.TextView>(R.id.textView_preSaleLegalTitle).text.toString())
        assertTrue(view.findViewById<android.widget.TextView>(R.id.textView_preSaleLegalBody).text.startsWith("Los productos de preventa"))
        // The pre-sale's settings stay for the pre-sale screens.
        assertTrue(SharedPreferenceUtils.getPreferences(context).getString("PresaleData", "")!!.contains("2026-12-20"))
        view.findViewById<View>(R.id.button_preSaleAccept).performClick()
        AppDriver.settle(300)
        assertTrue(sheet() == null || !sheet()!!.isVisible)
    }
}
