/*
 * Exercises the delivery-method bottom menu's address screens inside the signed-in home, under
 * Robolectric with native graphics so the sheet can be drawn to PNG files. Each test resets the
 * backend's addresses, stores an order-form association and session tokens, launches signed in,
 * and opens the menu from the profile screen. The helpers menu, inMenu, rows and rowOf locate the
 * sheet, the screen its nav host shows, and that screen's address rows. Results are checked three
 * ways: in the rows shown, in the stored delivery method and order form, and in ProfileState and
 * the recorded backend requests.
 */
package com.syverio.appcompania

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrdersAddAddressFragment
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrdersMyAddressFragment
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.profile.fragments.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.backend.ProfileState
import unnamed.MyShoppingDeliveryMethodsBottomMenu
import unnamed.OrderFormRepository
import unnamed.SharedPreferenceUtils
import java.io.File

/**
 * P5, P6, P8: the saved addresses in the delivery-method menu (my addresses), one chosen for home
 * delivery, one deleted, and one outside coverage refused; a new address added with the coverage
 * check, and one outside coverage refused.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddressJobsTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Ana's two addresses as the stand-in's data has them (a-1 the default), before each test. */
    @Before
    fun resetAddresses() {
        // Undoes any deletion, addition or default change from an earlier test, so every test
        // begins with the same two rows.
        AppDriver.resetAddresses()
    }

    /**
     * Fragment the lobby nav host shows as primary, or null when it has none.
     */
    private fun shown(home: Activity): Fragment? =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    private fun lobbyNav(home: Activity) =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment_lobby) as NavHostFragment).navController

    /** Draws the delivery-method menu's window (a sheet over the home) into a PNG file. */
    private fun sheetShot(home: Activity, file: File) {
        // Returns without a file when the menu or its dialog window is absent.
        val root = menu(home)?.dialog?.window?.decorView ?: return
        // Width and height are at least 1 because createBitmap throws on a zero size, as happens
        // with a window that was never laid out.
        val bitmap = android.graphics.Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Picks an item of a form's list, as a tap on it in the drop-down does. */
    private fun pick(input: AutoCompleteTextView, label: String) {
        val adapter = input.adapter
        // Matches an Address by its city, or any other item by its toString; first throws when no
        // item matches.
        val position = (0 until adapter.count).first {
            val item = adapter.getItem(it)
            (item as? unnamed.Address)?.city == label || item.toString() == label
        }
        // The parent handed to the listener is a ListView over the same adapter, so
        // parent.getItemAtPosition(position) returns the picked item. The view argument is null.
        val list = ListView(input.context).apply { this.adapter = adapter as android.widget.ListAdapter }
        input.onItemClickListener.onItemClick(list, null, position, position.toLong())
        AppDriver.settle(200)
    }

    /** My addresses' "Añadir dirección": the form, once its departments are loaded. */
    private fun openAddAddress(home: Activity, screen: DeliveryOrdersMyAddressFragment): DeliveryOrdersAddAddressFragment {
        screen.requireView().findViewById<View>(R.id.addAddressButton).performClick()
        // Waits until the form's view model has loaded cityList, then a further 300 ms before
        // handing back the form.
        AppDriver.settle { (inMenu(home) as? DeliveryOrdersAddAddressFragment)?.viewModel?.cityList?.value != null }
        AppDriver.settle(300)
        return inMenu(home) as DeliveryOrdersAddAddressFragment
    }

    /**
     * Found by tag in the home's fragment manager; null when the sheet is not added or is another
     * type.
     */
    private fun menu(home: Activity): MyShoppingDeliveryMethodsBottomMenu? =
        (home as FragmentActivity).supportFragmentManager.findFragmentByTag("HomeMyShoppingDeliveryMethodsBottomMenu") as? MyShoppingDeliveryMethodsBottomMenu

    /** The screen the delivery-method menu shows now. */
    private fun inMenu(home: Activity): Fragment? =
        (menu(home)?.takeIf { it.isAdded }?.childFragmentManager?.findFragmentById(R.id.deliveryMethodsContainer) as? NavHostFragment)
            ?.childFragmentManager?.primaryNavigationFragment

    private fun rows(screen: DeliveryOrdersMyAddressFragment): List<View> {
        val list = screen.requireView().findViewById<android.view.ViewGroup>(R.id.addressContainer)
        // Children of addressContainer in the order they are shown.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * First row whose addressName equals the name; throws when none matches.
     */
    private fun rowOf(screen: DeliveryOrdersMyAddressFragment, name: String): View =
        rows(screen).first { it.findViewById<TextView>(R.id.addressName).text.toString() == name }

    /**
     * Ana signed in, with her order form: she opens her profile, and a shopping screen's "change
     * address" (MainActivity.openDeliveryMethods with "my address") brings her back to the lobby,
     * which opens the delivery-method menu at her addresses.
     */
    private fun openMyAddresses(): Pair<Activity, DeliveryOrdersMyAddressFragment> {
        // These three values are stored before the launch so the home starts with them in place.
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("isFirstGetDelivery", false).commit()
        SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-ana", "1", userId = "u-100"), context)
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        val home = AppDriver.launchSignedIn()
        AppDriver.lobby(home).fragmentLobbyBinding.root.findViewById<View>(R.id.button_profile).performClick()
        AppDriver.settle { shown(home) is ProfileFragment }
        (home as MainActivity).openDeliveryMethods(home.getString(R.string.deliverymethods_my_address_navigate))
        // Two rows is the reset data set, so the wait ends only once the full list is drawn.
        AppDriver.settle { (inMenu(home) as? DeliveryOrdersMyAddressFragment)?.let { it.view != null && rows(it).size == 2 } == true }
        val screen = inMenu(home) as DeliveryOrdersMyAddressFragment
        AppDriver.settle(300)
        return home to screen
    }

    @Test
    fun p8_anAddressChosenForHomeDeliveryBecomesTheOrdersShippingAddress() {
        val (home, screen) = openMyAddresses()
        // The session follows the current address: its neighbourhood and coordinates go with the update.
        AppDriver.settle { AppDriver.backend().requests.any { it.endpoint == "updatesessiontokens" && "El Poblado" in it.body && "-75.57,6.21" in it.body } }
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "updatesessiontokens" && "El Poblado" in it.body && "-75.57,6.21" in it.body })
        // The default address is shown first as the current one; the other can be chosen.
        assertEquals(listOf("Casa", "Oficina"), rows(screen).map { it.findViewById<TextView>(R.id.addressName).text.toString() })
        assertEquals("Carrera 43A # 1-50, Medellín", rowOf(screen, "Oficina").findViewById<TextView>(R.id.addressText).text.toString())
        sheetShot(home, File("target/screens/p5_my_addresses.png"))
        // Tapping a row chooses it for home delivery.
        rowOf(screen, "Oficina").performClick()
        // The menu closes and the shopping the user started goes on.
        AppDriver.settle { menu(home)?.isAdded != true && lobbyNav(home).currentDestination?.id == R.id.myShoppingHomeFragment2 }
        assertFalse(menu(home)?.isAdded == true)
        assertEquals(R.id.myShoppingHomeFragment2, lobbyNav(home).currentDestination?.id)
        val method = SharedPreferenceUtils.getDeliveryMethodsModel(context)!!
        // The stored method has type "DO" and address a-2.
        assertEquals("DO", method.type)
        assertEquals("a-2", method.address?.id)
        // The session moves with her to the office's neighbourhood.
        AppDriver.settle { AppDriver.backend().requests.any { it.endpoint == "updatesessiontokens" && "Castropol" in it.body } }
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "updatesessiontokens" && "Castropol" in it.body })
        // The local order form's shipping address holds the street without the city suffix that
        // the row shows.
        assertEquals("Carrera 43A # 1-50", OrderFormRepository().getLocalOrderForm(context)?.shippingData?.addresse?.address)
        // The service keeps it as the default address, with the coordinates of its city.
        val office = ProfileState.addresses["u-100"]!!.map { it.asJsonObject }.first { it.get("id").asString == "a-2" }
        assertTrue(office.get("isDefault").asBoolean)
        assertTrue(AppDriver.backend().requests.any { it.path.contains("/checkaddresscoverage/") && it.bearer == "iaccess-ana" })
    }

    @Test
    fun p5_aSavedAddressIsDeletedAfterConfirming() {
        val (home, screen) = openMyAddresses()
        // Deleting asks for confirmation first; only the positive button removes the address.
        rowOf(screen, "Oficina").findViewById<View>(R.id.deleteButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The row disappears once the backend has deleted the address, and the menu stays open
        // afterwards.
        AppDriver.settle { rows(screen).size == 1 }
        assertEquals(listOf("Casa"), rows(screen).map { it.findViewById<TextView>(R.id.addressName).text.toString() })
        assertEquals(listOf("a-1"), ProfileState.addresses["u-100"]!!.map { it.asJsonObject.get("id").asString })
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "deleteaddress" && it.bearer == "iaccess-ana" })
        assertTrue(menu(home)?.isAdded == true)
    }

    @Test
    fun p8_anAddressOutsideCoverageIsNotChosen() {
        // A third address of Ana's, in Leticia, where there is no home delivery.
        synchronized(ProfileState) {
            ProfileState.addresses["u-100"]!!.add(JsonObject().apply {
                addProperty("id", "a-3"); addProperty("addressId", "a-3"); addProperty("addressName", "Finca")
                addProperty("address", "Calle 8 # 10-20"); addProperty("city", "Leticia"); addProperty("state", "Amazonas")
                addProperty("neighborhood", "Centro"); addProperty("postalCode", "910001"); addProperty("isDefault", false)
                add("geoCoordinates", JsonArray())
            })
        }
        // The setup repeats openMyAddresses by hand because that helper waits for exactly two
        // rows, while this list has three.
        SharedPreferenceUtils.getPreferences(context).edit().putBoolean("isFirstGetDelivery", false).commit()
        SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-ana", "1", userId = "u-100"), context)
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        val home = AppDriver.launchSignedIn()
        AppDriver.lobby(home).fragmentLobbyBinding.root.findViewById<View>(R.id.button_profile).performClick()
        AppDriver.settle { shown(home) is ProfileFragment }
        (home as MainActivity).openDeliveryMethods(home.getString(R.string.deliverymethods_my_address_navigate))
        AppDriver.settle { (inMenu(home) as? DeliveryOrdersMyAddressFragment)?.let { it.view != null && rows(it).size == 3 } == true }
        val screen = inMenu(home) as DeliveryOrdersMyAddressFragment
        // Tapping the address outside coverage shows the menu's error message instead of closing
        // the menu.
        rowOf(screen, "Finca").performClick()
        val message = menu(home)!!.requireView().findViewById<TextView>(R.id.textView_deliveryMenuMessage)
        AppDriver.settle { message.visibility == View.VISIBLE }
        assertEquals(home.getString(R.string.deliverymethods_address_error), message.text.toString())
        // The menu stays open and the delivery address is still the default one.
        assertTrue(menu(home)?.isAdded == true)
        // The stored method still points at a-1.
        assertEquals("a-1", SharedPreferenceUtils.getDeliveryMethodsModel(context)?.address?.id)
        // The backend never made a-3 the default.
        assertFalse(ProfileState.addresses["u-100"]!!.any { it.asJsonObject.get("id").asString == "a-3" && it.asJsonObject.get("isDefault").asBoolean })
    }

    @Test
    fun p6_aNewAddressIsSavedAfterTheCoverageCheckAndBecomesTheDeliveryAddress() {
        val (home, screen) = openMyAddresses()
        val form = openAddAddress(home, screen)
        // The department of her current address comes chosen; she picks the city and types the street.
        assertEquals("Antioquia", form.binding.cityInput.text.toString())
        pick(form.binding.departmentInput, "Envigado")
        // Save stays disabled until the street is typed.
        assertFalse(form.binding.saveButton.isEnabled)
        form.binding.txtAddress.setText("Calle 30 Sur # 43A-10")
        AppDriver.settle(200)
        assertTrue(form.binding.saveButton.isEnabled)
        sheetShot(home, File("target/screens/p6_add_address.png"))
        form.binding.saveButton.performClick()
        // The wait runs up to 8000 ms, for the coverage check, the save and the return to the list
        // with three rows.
        AppDriver.settle(8000) { (inMenu(home) as? DeliveryOrdersMyAddressFragment)?.let { it.view != null && rows(it).size == 3 } == true }
        val list = inMenu(home) as DeliveryOrdersMyAddressFragment
        // The new address is listed first, as the new default.
        assertEquals("Calle 30 Sur # 43A-10, Envigado", rows(list)[0].findViewById<TextView>(R.id.addressText).text.toString())
        val method = SharedPreferenceUtils.getDeliveryMethodsModel(context)!!
        assertEquals("DO", method.type)
        assertEquals("Envigado", method.address?.city)
        val saved = ProfileState.addresses["u-100"]!!.map { it.asJsonObject }
        assertEquals(3, saved.size)
        // The backend stores it last, marked default, with the typed street under "complement".
        assertTrue(saved.last().get("isDefault").asBoolean)
        assertEquals("Calle 30 Sur # 43A-10", saved.last().get("complement").asString)
    }

    @Test
    fun p6_anAddressOutsideCoverageIsNotSaved() {
        val (home, screen) = openMyAddresses()
        val form = openAddAddress(home, screen)
        // Department first, then city, so the city list belongs to the chosen department.
        pick(form.binding.cityInput, "Amazonas")
        pick(form.binding.departmentInput, "Leticia")
        form.binding.txtAddress.setText("Calle 8 # 10-20")
        AppDriver.settle(200)
        form.binding.saveButton.performClick()
        // The view model's coverage becomes false, and the street field then shows an error.
        AppDriver.settle { form.viewModel.coverage == false }
        assertEquals(false, form.viewModel.coverage)
        AppDriver.settle(300)
        assertNotNull(form.binding.txtAddress.error)
        // Still on the form; nothing saved, the delivery address unchanged.
        assertTrue(inMenu(home) is DeliveryOrdersAddAddressFragment)
        // The backend still holds exactly the two reset addresses.
        assertEquals(2, ProfileState.addresses["u-100"]!!.size())
        assertFalse(SharedPreferenceUtils.getDeliveryMethodsModel(context)?.address?.city == "Leticia")
    }
}
