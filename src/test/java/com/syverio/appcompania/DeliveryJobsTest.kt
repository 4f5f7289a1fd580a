/*
 * Drives the delivery-method bottom menu under Robolectric as a signed-in user would, going from
 * the lobby's "Compras" service through the pickup store choice and the editing of a saved
 * address, and checks both the screens and the backend state they leave. signIn resets the shared
 * session map, the pickups and the addresses, then writes the order form and token to preferences
 * before each test, so no test sees another's pickups or edits. The helpers find the menu by its
 * fragment tag and read its inner NavHostFragment's primary fragment to learn which screen is
 * showing. They fake taps and wait on AppDriver.settle for each next screen. openMenu must run
 * first, because openStoreChoice and openEditAddress start from the receive-order screen it waits
 * for.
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
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderSelectShopFragment
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrderShopFragment
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrdersEditAddressFragment
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrdersMyAddressFragment
import com.syverio.appcompania.views.deliverymethods.fragments.DeliveryOrdersRecieveOrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import stubs.backend.DeliveryState
import stubs.backend.ProfileState
import stubs.backend.SecurityState
import unnamed.MyShoppingDeliveryMethodsBottomMenu
import unnamed.OrderFormRepository
import unnamed.SharedPreferenceUtils
import java.io.File

/**
 * P10: buy and pick up from the lobby's delivery-method menu (how to receive the order, then the
 * store screen and the choice of a city's store), ending in the order form's shipping data.
 * P7: a saved address edited from my addresses in the same menu.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeliveryJobsTest {

    /**
     * A getter rather than a stored value, so each access asks Robolectric for the current test's
     * application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /** Ana signed in with her order form and a session the stand-in knows; no delivery method chosen yet. */
    @Before
    fun signIn() {
        // first throws when no backend user has profile id u-100, which makes setup fail before
        // any screen opens.
        val backend = AppDriver.backend()
        val ana = backend.users.first { it.getAsJsonObject("profile").get("id").asString == "u-100" }
        // Maps session-ana to that user, under the same lock on SecurityState that other code here
        // synchronizes on.
        synchronized(SecurityState) { SecurityState.sessionTokens["session-ana"] = ana }
        // Pickups left by an earlier test would break the empty-pickup check in the
        // city-without-stores test.
        synchronized(DeliveryState) { DeliveryState.pickups.clear() }
        // The order form id of-ana saved here becomes the key into DeliveryState.pickups in the
        // p10 check, and the token below is the one later looked for in updatesessiontokens
        // bodies.
        SharedPreferenceUtils.saveOrderFormAssociation(unnamed.AssociationResult("of-ana", "1", userId = "u-100"), context)
        SharedPreferenceUtils.saveSessionTokens(unnamed.SessionTokens(sessionToken = "session-ana"), context)
        // The edit tests expect exactly two address rows and the Oficina street at Carrera 43A #
        // 1-50, so the addresses are reset for every test.
        AppDriver.resetAddresses()
    }

    /**
     * Null when the menu was never shown; the safe cast also gives null if the tag holds a
     * fragment of another type.
     */
    private fun menu(home: Activity): MyShoppingDeliveryMethodsBottomMenu? =
        (home as FragmentActivity).supportFragmentManager.findFragmentByTag("HomeMyShoppingDeliveryMethodsBottomMenu") as? MyShoppingDeliveryMethodsBottomMenu

    /** The screen the delivery-method menu shows now. */
    private fun inMenu(home: Activity): Fragment? =
        (menu(home)?.takeIf { it.isAdded }?.childFragmentManager?.findFragmentById(R.id.deliveryMethodsContainer) as? NavHostFragment)
            ?.childFragmentManager?.primaryNavigationFragment

    /** Draws the delivery-method menu's window into a PNG file. */
    private fun sheetShot(home: Activity, file: File) {
        // Writes no file when the menu, its dialog or its window is missing.
        val root = menu(home)?.dialog?.window?.decorView ?: return
        // maxOf(..., 1) keeps createBitmap from throwing when the decor view has not been laid out
        // and measures 0 wide or high.
        val bitmap = android.graphics.Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), android.graphics.Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        file.parentFile?.mkdirs()
        // use closes the stream even when compress throws; PNG is lossless, so the quality of 100
        // has no effect.
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Picks an item of a drop-down list, as a tap on it does. */
    private fun pick(input: AutoCompleteTextView, label: String) {
        val adapter = input.adapter
        // first throws when the label is not offered, which fails the test at the pick itself.
        val position = (0 until adapter.count).first { adapter.getItem(it).toString() == label }
        // The cast fails if the field's adapter is not a ListAdapter; the ListView exists only to
        // stand as the parent argument.
        val list = ListView(input.context).apply { this.adapter = adapter as android.widget.ListAdapter }
        // Calls the field's item listener directly with the found position and id, so a pick works
        // without the dropdown popup being opened.
        input.onItemClickListener.onItemClick(list, null, position, adapter.getItemId(position))
        AppDriver.settle(200)
    }

    /**
     * Gives an empty list while the field has no adapter, so the city-without-stores test can
     * compare against emptyList.
     */
    private fun labels(input: AutoCompleteTextView): List<String> =
        (0 until (input.adapter?.count ?: 0)).map { input.adapter.getItem(it).toString() }

    /** The lobby's "Compras" service, tapped before a delivery method is chosen: the menu asks how to receive the order. */
    private fun openMenu(): Activity {
        val home = AppDriver.launchSignedIn()
        val lobby = AppDriver.lobby(home)
        // Waits for the service bar's items; without them indexOfFirst below would give -1.
        AppDriver.settle { lobby.itemListServiceBarAdapter.itemCount > 0 }
        val position = lobby.itemListServiceBarAdapter.services.indexOfFirst { it.name == "Compras" }
        val list = lobby.fragmentLobbyBinding.recyclerViewServicebar
        // RecyclerView binds holders only near the visible range, so the list scrolls first and
        // the code waits for the holder before clicking.
        list.scrollToPosition(position)
        AppDriver.settle(1000) { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Done once the menu's primary screen is the receive-order fragment and its view exists.
        AppDriver.settle { (inMenu(home) as? DeliveryOrdersRecieveOrderFragment)?.view != null }
        AppDriver.settle(300)
        return home
    }

    /** Pickup, then "Elegir tienda": the store choice, once its cities are loaded. */
    private fun openStoreChoice(home: Activity): DeliveryOrderSelectShopFragment {
        // optionPickup on the receive-order screen leads to the store screen.
        inMenu(home)!!.requireView().findViewById<View>(R.id.optionPickup).performClick()
        AppDriver.settle { (inMenu(home) as? DeliveryOrderShopFragment)?.view != null }
        val shop = inMenu(home) as DeliveryOrderShopFragment
        // With no store chosen yet, the store name shows the deliveryorders_shop_no_store string.
        assertEquals(home.getString(R.string.deliveryorders_shop_no_store), shop.requireView().findViewById<TextView>(R.id.storeName).text.toString())
        shop.requireView().findViewById<View>(R.id.continueButton).performClick()
        // Waits until the city field's adapter has entries, so callers can pick right away.
        AppDriver.settle { (inMenu(home) as? DeliveryOrderSelectShopFragment)?.binding?.shopInput?.adapter?.count ?: 0 > 0 }
        return inMenu(home) as DeliveryOrderSelectShopFragment
    }

    @Test
    fun p10_pickupInAChosenStoreBecomesTheOrdersShippingData() {
        val home = openMenu()
        val select = openStoreChoice(home)
        // Cities are compared in adapter order.
        assertEquals(listOf("Bogotá", "Medellín", "Barranquilla"), labels(select.binding.shopInput))
        pick(select.binding.shopInput, "Medellín")
        // Picking a city loads that city's stores into the seller field asynchronously, hence the
        // wait.
        AppDriver.settle { (select.binding.sellerInput.adapter?.count ?: 0) > 0 }
        assertEquals(listOf("Éxito Poblado", "Éxito Colombia"), labels(select.binding.sellerInput))
        // Confirm stays disabled until both a city and a store are picked.
        assertFalse(select.binding.confirmButton.isEnabled)
        pick(select.binding.sellerInput, "Éxito Poblado")
        assertTrue(select.binding.confirmButton.isEnabled)
        sheetShot(home, File("target/screens/p10_select_shop.png"))
        select.binding.confirmButton.performClick()
        // Confirmed: back on buy and pick up, with the store, which is now the order's shipping data.
        AppDriver.settle { (inMenu(home) as? DeliveryOrderShopFragment)?.view?.findViewById<TextView>(R.id.storeName)?.text?.toString() == "Éxito Poblado" }
        val shop = inMenu(home) as DeliveryOrderShopFragment
        assertEquals("Éxito Poblado", shop.requireView().findViewById<TextView>(R.id.storeName).text.toString())
        sheetShot(home, File("target/screens/p10_shop.png"))
        // The service keeps the store for the app's order form.
        val orderFormId = SharedPreferenceUtils.getOrderForm(context)!!.orderFormId
        // E-051 is the code the backend recorded for the picked store; the stored method and the
        // local shipping data must carry the same code.
        assertEquals("E-051", synchronized(DeliveryState) { DeliveryState.pickups[orderFormId] })
        val method = SharedPreferenceUtils.getDeliveryMethodsModel(context)!!
        assertEquals("PE", method.type)
        assertEquals("E-051", method.store?.dependencyCode)
        val shipping = OrderFormRepository().getLocalOrderForm(context)?.shippingData
        assertEquals("E-051", shipping?.addressChooseBuyAndPickUpLocal?.dependencyCode)
        // A pickup fills addressChooseBuyAndPickUpLocal and leaves the home-address part null.
        assertNull(shipping?.addresse)
        // The session follows the store.
        AppDriver.settle { AppDriver.backend().requests.any { it.endpoint == "updatesessiontokens" && it.body.contains("session-ana") } }
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "updatesessiontokens" && it.body.contains("session-ana") })
        // Continue: the choice is made and the menu closes.
        shop.requireView().findViewById<View>(R.id.continueButton).performClick()
        // The menu counts as closed once it is gone or no longer added.
        AppDriver.settle { menu(home)?.isAdded != true }
        assertFalse(menu(home)?.isAdded == true)
    }

    @Test
    fun p10_aCityWithoutStoresCannotBeConfirmed() {
        val home = openMenu()
        val select = openStoreChoice(home)
        pick(select.binding.shopInput, "Barranquilla")
        // Waits up to 1000 for the request whose path ends in /availablelocations/PE/08001, made
        // for the chosen city.
        AppDriver.settle(1000) { AppDriver.backend().requests.any { it.path.endsWith("/availablelocations/PE/08001") } }
        AppDriver.settle(300)
        // The city has no stores, so the seller field offers nothing.
        assertEquals(emptyList<String>(), labels(select.binding.sellerInput))
        assertFalse(select.binding.confirmButton.isEnabled)
        // The click is made anyway; the checks below show it changes nothing.
        select.binding.confirmButton.performClick()
        AppDriver.settle(500)
        // Nothing chosen: still choosing, no store for the order form, no pickup method stored.
        assertTrue(inMenu(home) is DeliveryOrderSelectShopFragment)
        assertTrue(synchronized(DeliveryState) { DeliveryState.pickups.isEmpty() })
        // `?.type == "PE"` is false when no model is stored at all, so this passes both with no
        // method and with a method of another type.
        assertFalse(SharedPreferenceUtils.getDeliveryMethodsModel(context)?.type == "PE")
    }

    private fun rows(screen: DeliveryOrdersMyAddressFragment): List<View> {
        // Each child of addressContainer is one saved-address row.
        val list = screen.requireView().findViewById<android.view.ViewGroup>(R.id.addressContainer)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * first throws when no row carries that name.
     */
    private fun rowOf(screen: DeliveryOrdersMyAddressFragment, name: String): View =
        rows(screen).first { it.findViewById<TextView>(R.id.addressName).text.toString() == name }

    /** Home delivery, then a saved address's "Editar": its form, filled. */
    private fun openEditAddress(home: Activity, name: String): View {
        // optionDelivery leads to my addresses; the wait needs both saved rows built.
        inMenu(home)!!.requireView().findViewById<View>(R.id.optionDelivery).performClick()
        AppDriver.settle { (inMenu(home) as? DeliveryOrdersMyAddressFragment)?.let { it.view != null && rows(it).size == 2 } == true }
        AppDriver.settle(300)
        rowOf(inMenu(home) as DeliveryOrdersMyAddressFragment, name).findViewById<View>(R.id.editButton).performClick()
        // The form counts as filled once the city field has text.
        AppDriver.settle {
            (inMenu(home) as? DeliveryOrdersEditAddressFragment)?.view?.findViewById<TextView>(R.id.cityInput)?.text?.isNotEmpty() == true
        }
        AppDriver.settle(300)
        return inMenu(home)!!.requireView()
    }

    /**
     * Reads the address with that id from u-100's saved addresses in ProfileState; !! fails if the
     * user has none.
     */
    private fun stored(id: String) =
        synchronized(ProfileState) { ProfileState.addresses["u-100"]!!.map { it.asJsonObject }.first { it.get("id").asString == id } }

    @Test
    fun p7_anEditedAddressIsSaved() {
        val home = openMenu()
        val form = openEditAddress(home, "Oficina")
        // The form comes with the address's department, city and street.
        assertEquals("Antioquia", form.findViewById<TextView>(R.id.departmentInput).text.toString())
        assertEquals("Medellín", form.findViewById<TextView>(R.id.cityInput).text.toString())
        val street = form.findViewById<android.widget.EditText>(R.id.txtAddress)
        assertEquals("Carrera 43A # 1-50", street.text.toString())
        // Only the street changes; department and city keep their values.
        street.setText("Carrera 43A # 5-10")
        AppDriver.settle(200)
        sheetShot(home, File("target/screens/p7_edit_address.png"))
        val save = form.findViewById<View>(R.id.saveButton)
        assertTrue(save.isEnabled)
        save.performClick()
        // Saved: back on my addresses, told so.
        AppDriver.settle(8000) { (inMenu(home) as? DeliveryOrdersMyAddressFragment)?.let { it.view != null && rows(it).size == 2 } == true }
        assertTrue(inMenu(home) is DeliveryOrdersMyAddressFragment)
        val message = menu(home)!!.requireView().findViewById<TextView>(R.id.textView_deliveryMenuMessage)
        assertEquals(home.getString(R.string.deliverymethods_address_have_been_updated), message.text.toString())
        // The new street is read back from the stored address's complement field.
        assertEquals("Carrera 43A # 5-10", stored("a-2").get("complement").asString)
        // The update has to carry the bearer iaccess-ana.
        assertTrue(AppDriver.backend().requests.any { it.endpoint == "updateaddress" && it.bearer == "iaccess-ana" })
    }

    @Test
    fun p7_anEmptyStreetIsNotSaved() {
        val home = openMenu()
        val form = openEditAddress(home, "Oficina")
        // Counts updateaddress requests before editing, so the later equality catches any request
        // the refused save might send.
        val updates = AppDriver.backend().requests.count { it.endpoint == "updateaddress" }
        form.findViewById<android.widget.EditText>(R.id.txtAddress).setText("")
        AppDriver.settle(200)
        assertFalse(form.findViewById<View>(R.id.saveButton).isEnabled)
        form.findViewById<View>(R.id.saveButton).performClick()
        AppDriver.settle(500)
        // Refused on the form: still editing, told what is missing, nothing sent.
        assertTrue(inMenu(home) is DeliveryOrdersEditAddressFragment)
        // The refusal shows as the street field's error, with the required-address string.
        assertEquals(home.getString(R.string.deliverymethods_edit_address_required), form.findViewById<android.widget.EditText>(R.id.txtAddress).error?.toString())
        assertEquals(updates, AppDriver.backend().requests.count { it.endpoint == "updateaddress" })
        // The stored street still holds its old value.
        assertEquals("Carrera 43A # 1-50", stored("a-2").get("street").asString)
    }
}
