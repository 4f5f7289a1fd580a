/*
 * Binds the pick-up store selection screen to a DeliveryOrderSelectShopViewModel. Only
 * storeComplement is observed, and render writes it into a private text view. The two selectors,
 * their inputs and both buttons are exposed for the fragment to fill and wire.
 */
package unnamed

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrderSelectShopViewModel

/**
 * Binding of fragment_delivery_order_select_shop: the city list (shopInput, in shopSelector), the
 * list of the city's stores (sellerInput, in sellerSelector), the confirm and add-warehouse
 * buttons, and the store chosen before (the view model's storeComplement).
 */
class FragmentDeliveryOrderSelectShopBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val shopSelector: View = root.findViewById(R.id.shopSelector)
    val shopInput: AutoCompleteTextView = root.findViewById(R.id.shopInput)
    val sellerSelector: View = root.findViewById(R.id.sellerSelector)
    val sellerInput: AutoCompleteTextView = root.findViewById(R.id.sellerInput)
    val confirmButton: Button = root.findViewById(R.id.confirmButton)
    val addWarehouseButton: Button = root.findViewById(R.id.addWarehouseButton)
    /**
     * This view is private because only render writes to it.
     */
    private val currentStore: TextView = root.findViewById(R.id.currentStore)

    var viewModel: DeliveryOrderSelectShopViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.storeComplement }
    }

    override fun render() {
        // A missing view model and a null storeComplement both give empty text. render has no
        // early return, so it also clears the view when the view model is removed.
        val current = viewModel?.storeComplement?.value.orEmpty()
        currentStore.text = current
        // isBlank also hides values that contain only whitespace. For example, a value of two
        // spaces leaves the view gone.
        currentStore.visibility = if (current.isBlank()) View.GONE else View.VISIBLE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentDeliveryOrderSelectShopBinding(bindingComponent, view)
    }
}
