/*
 * Holds the saved-address list's views and wires the add button to a navigation action. The view
 * model is stored but is not observed or rendered here. The address container, empty text,
 * progress and back button are left for the fragment to fill and wire.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersMyAddressViewModel

/** Binding of fragment_delivery_orders_my_address: the saved addresses, the progress, add and back. */
class FragmentDeliveryOrdersMyAddressBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val addressContainer: LinearLayout = root.findViewById(R.id.addressContainer)
    val emptyText: TextView = root.findViewById(R.id.emptyText)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val backButton: Button = root.findViewById(R.id.backButton)
    /** Opens the add-address form (no first-commit line opens it; this screen's layout offers it). */
    val addAddressButton: Button = root.findViewById(R.id.addAddressButton)

    init {
        // createNavigateOnClickListener looks up the NavController from the clicked view at tap
        // time, so the button must be inside a NavHost when it is tapped.
        addAddressButton.setOnClickListener(
            androidx.navigation.Navigation.createNavigateOnClickListener(R.id.action_deliveryOrdersMyAddressFragment_to_deliveryOrdersAddAddressFragment)
        )
    }

    var viewModel: DeliveryOrdersMyAddressViewModel? = null
        private set

    /**
     * The property's setter is private, so this method is the only public way to assign the view
     * model. Unlike the other bindings, it does not call bindViewModel.
     */
    fun setViewModel(viewModel: DeliveryOrdersMyAddressViewModel?) {
        this.viewModel = viewModel
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentDeliveryOrdersMyAddressBinding(bindingComponent, view)
    }
}
