package unnamed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.navigation.fragment.NavHostFragment
import com.syverio.appcompania.R
import com.syverio.appcompania.models.deliverymethods.AddressModel

/**
 * The profile's my-addresses menu, a bottom sheet: the delivery-method menu opened straight at its
 * new-address form (type 1) or at the edit form of model (type 2), whose screens reach it as
 * their parent's parent. When the form closes the menu, onBack runs; its messages (the address
 * updated) go to onMessage.
 */
class AddressBottomMenu(val type: Int, private val onBack: () -> Unit, private val onMessage: (String) -> Unit) :
    MyShoppingDeliveryMethodsBottomMenu(DELIVERY_METHODS, { onBack() }) {

    /** The address the edit form opens with. */
    var model: AddressModel? = null

    /** Closes the menu. */
    /** Opens the menu in manager under tag. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (childFragmentManager.findFragmentById(R.id.deliveryMethodsContainer) == null) {
            val host = NavHostFragment()
            childFragmentManager.beginTransaction().replace(R.id.deliveryMethodsContainer, host).commitNow()
            val graph = host.navController.navInflater.inflate(R.navigation.delivery_methods_navigation)
            graph.setStartDestination(if (type == 1) R.id.deliveryOrdersAddAddressFragment else R.id.deliveryOrdersEditAddressFragment)
            host.navController.setGraph(
                graph,
                if (type == 1) bundleOf("fromBottomMenu" to true) else bundleOf("delivery" to model, "newAddress" to false)
            )
        }
        super.onViewCreated(view, savedInstanceState)
        // The new-address form's first fields open their lists on focus, before the lists are
        // loaded: the sheet takes the first focus itself, and a tap focuses a field.
        (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        view.isFocusableInTouchMode = true
        view.requestFocus()
    }

    override fun showSuccessMessage(message: String) = onMessage(message)
}
