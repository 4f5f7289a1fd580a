package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.views.profile.fragments.MyAddressFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.backend.ProfileState
import unnamed.SharedPreferenceUtils
import java.io.File

/**
 * P5 on the profile's my-addresses screen (MyAddressFragment): Ana's saved addresses listed, one
 * deleted through its options after confirming, and a delete the service refuses told in a
 * message. No first-commit line opens the screen: the test goes to its lobby destination
 * (myAddressFragment) from the signed-in lobby.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyAddressJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Ana's two addresses as the stand-in's data has them (a-1 the default), before each test. */
    @Before
    fun resetAddresses() {
        AppDriver.resetAddresses()
    }

    private fun lobbyHost(home: Activity) =
        (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment

    private fun list(screen: MyAddressFragment): RecyclerView = screen.requireView().findViewById(R.id.recyclerView_myAddress)

    private fun names(screen: MyAddressFragment): List<String> {
        val list = list(screen)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull {
            list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.textView_myAddressName)?.text?.toString()
        }
    }

    /** Ana signed in, with her order form: the lobby goes to my addresses, which lists her two addresses. */
    private fun openMyAddresses(): Pair<Activity, MyAddressFragment> {
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("isFirstGetDelivery", false).commit()
        // She has seen the lobby's first-time tour.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("showOnboardingApp", true).commit()
        SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-ana", "1", userId = "u-100"), context)
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        val home = AppDriver.launchSignedIn()
        lobbyHost(home).navController.navigate(R.id.myAddressFragment)
        AppDriver.settle { (lobbyHost(home).childFragmentManager.primaryNavigationFragment as? MyAddressFragment)?.let { it.view != null && names(it).size == 2 } == true }
        return home to lobbyHost(home).childFragmentManager.primaryNavigationFragment as MyAddressFragment
    }

    /** A tap on the address named name, then on its option (0 edit, 1 delete). */
    private fun option(screen: MyAddressFragment, name: String, option: Int) {
        val list = list(screen)
        val row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { it.findViewById<TextView>(R.id.textView_myAddressName).text.toString() == name }
        row.performClick()
        val options = screen.requireView().findViewById<RecyclerView>(R.id.recyclerView_myAddressOptions)
        AppDriver.settle { options.visibility == View.VISIBLE && options.findViewHolderForAdapterPosition(option) != null }
        options.findViewHolderForAdapterPosition(option)!!.itemView.performClick()
        AppDriver.settle(200)
    }

    private fun confirm() {
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun p5_myAddressesListsAnasAddressesAndDeletesOneAfterConfirming() {
        val (home, screen) = openMyAddresses()
        // The default address first, marked; then the other, with its street and city.
        assertEquals(listOf("Casa", "Oficina"), names(screen))
        val office = list(screen).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Carrera 43A # 1-50, Medellín", office.findViewById<TextView>(R.id.textView_myAddressLine).text.toString())
        assertEquals(View.VISIBLE, list(screen).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.textView_myAddressDefault).visibility)
        AppDriver.screenshot(home, File("target/screens/p5_profile_my_addresses.png"))
        option(screen, "Oficina", 1)
        confirm()
        AppDriver.settle { names(screen) == listOf("Casa") }
        assertEquals(listOf("Casa"), names(screen))
        assertEquals(listOf("a-1"), ProfileState.addresses["u-100"]!!.map { it.asJsonObject.get("id").asString })
        assertFalse(home.getString(R.string.my_address_error) in AppDriver.texts(home))
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "deleteaddress" && it.bearer == "iaccess-ana" })
    }

    @Test
    fun p5_aDeleteTheServiceRefusesIsToldAndTheListStays() {
        val (home, screen) = openMyAddresses()
        option(screen, "Oficina", 1)
        // Meanwhile the address went from the service (deleted elsewhere): its delete is refused.
        synchronized(ProfileState) {
            ProfileState.addresses["u-100"]!!.remove(ProfileState.addresses["u-100"]!!.first { it.asJsonObject.get("id").asString == "a-2" })
        }
        confirm()
        val message = home.getString(R.string.my_address_error)
        AppDriver.settle { message in AppDriver.texts(home) }
        assertTrue(message in AppDriver.texts(home))
        assertEquals(listOf("Casa", "Oficina"), names(screen))
    }
}
