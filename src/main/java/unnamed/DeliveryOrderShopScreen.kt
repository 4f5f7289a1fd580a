package unnamed

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel

/**
 * What the buy-and-pickup screen (DeliveryOrderShopFragment, inside the delivery-method menu) does
 * when its view model's values change or its buttons are tapped: its shared observers and click
 * handlers (by index) lead here. The chosen store's name and address are shown by its binding.
 */
object DeliveryOrderShopScreen {

    private fun menu(screen: Fragment): MyShoppingDeliveryMethodsBottomMenu? =
        screen.parentFragment?.parentFragment as? MyShoppingDeliveryMethodsBottomMenu

    private fun continueButton(screen: Fragment): View? = screen.view?.findViewById(R.id.continueButton)

    /** isBuyEnabled: true while the store's session update is asked; continue waits for it. */
    fun onBuyEnabled(screen: Fragment, value: Any?) {
        continueButton(screen)?.isEnabled = value != true
    }

    /** hasStoreSelected: a stored store can be continued with. */
    fun onStoreSelected(screen: Fragment, value: Any?) {
        if (value == true) continueButton(screen)?.isEnabled = true
    }

    /** showPermissionError: no connection, nothing was loaded or saved. */
    fun onPermissionError(screen: Fragment, value: Any?) {
        if (value == true) menu(screen)?.showMessage(screen.getString(R.string.deliverymethods_no_connection))
    }

    /** showErrorState: the stored delivery methods could not be loaded. */
    fun onError(screen: Fragment, value: Any?) {
        if (value == true) menu(screen)?.showMessage(screen.getString(R.string.deliveryorders_shop_errormessage))
    }

    /** Back: the menu's previous screen, or the menu closes from its first one. */
    fun onBack(screen: Fragment) {
        menu(screen)?.navigateBack() ?: screen.findNavController().popBackStack()
    }

    /** Info: how buy and pick up works. */
    fun onInfo(screen: Fragment) {
        Toast.makeText(screen.requireContext(), R.string.deliveryorders_shop_info, Toast.LENGTH_LONG).show()
    }

    /**
     * Continue: with a pickup store stored as the delivery method, the choice is done (the menu
     * tells its caller and closes); without one, the store is chosen first.
     */
    fun onContinue(screen: Fragment) {
        val method = SharedPreferenceUtils.getDeliveryMethodsModel(screen.requireContext())
        if (method?.type == DeliveryMethodsModel.DELIVERY_METHOD_TYPE_SHOP && method.store != null) {
            menu(screen)?.onAddressUpdated()
        } else {
            screen.findNavController().navigate(R.id.action_deliveryOrderShopFragment_to_deliveryOrderSelectShopFragment)
        }
    }
}
