package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.navigation.Navigation
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersRecieveOrderViewModel

/**
 * Binding of fragment_delivery_orders_recieve_order: the two ways to receive the order (home
 * delivery opens my addresses, pickup opens the store screen), the disclaimer, the buttons, and
 * the placeholder shown while the view model loads.
 */
class DeliveryOrdersRecieveOrderBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val optionDelivery: View = root.findViewById(R.id.optionDelivery)
    val optionPickup: View = root.findViewById(R.id.optionPickup)
    val disclaimer: TextView = root.findViewById(R.id.disclaimer)
    val nextButton: Button = root.findViewById(R.id.nextButton)
    val backButton: Button = root.findViewById(R.id.backButton)
    val shimmerLayout: ShimmerFrameLayout = root.findViewById(R.id.shimmerLayout)

    var viewModel: DeliveryOrdersRecieveOrderViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.loading }
        optionDelivery.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_deliveryOrdersRecieveOrderFragment_to_deliveryOrdersMyAddressFragment))
        optionPickup.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.action_deliveryOrdersRecieveOrderFragment_to_deliveryOrderShopFragment))
    }

    /** The placeholder shows while loading; the options and buttons once loaded. */
    override fun render() {
        val loading = viewModel?.loading?.value == true
        shimmerLayout.visibility = if (loading) View.VISIBLE else View.GONE
        val content = if (loading) View.GONE else View.VISIBLE
        optionDelivery.visibility = content
        optionPickup.visibility = content
        nextButton.visibility = content
        backButton.visibility = content
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = DeliveryOrdersRecieveOrderBinding(bindingComponent, view)
    }
}
