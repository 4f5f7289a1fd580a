/*
 * Renders the chosen pick-up store from a DeliveryOrderSelectShopViewModel, using the same view
 * model type as the select-shop screen. It observes the store name, the saved flag and
 * storeComplement, and render reads all three together. The back and info buttons are only exposed
 * for the fragment.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrderSelectShopViewModel

/**
 * Binding of fragment_delivery_order_shop (buy and pick up): the chosen store's name and address
 * as the view model gives them (none chosen yet says so), and the back, info and continue buttons.
 */
class FragmentDeliveryOrderShopBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val backButton: Button = root.findViewById(R.id.backButton)
    val infoButton: Button = root.findViewById(R.id.infoButton)
    val continueButton: Button = root.findViewById(R.id.continueButton)
    val storeName: TextView = root.findViewById(R.id.storeName)
    val storeAddress: TextView = root.findViewById(R.id.storeAddress)

    var viewModel: DeliveryOrderSelectShopViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.storeNameState }
        observe { viewModel?.isStoreSavedState }
        observe { viewModel?.storeComplement }
    }

    override fun render() {
        val saved = viewModel?.isStoreSavedState?.value == true
        val name = viewModel?.storeNameState?.value.orEmpty()
        // The name shows only when the store is saved and the name is not blank; otherwise the
        // no-store string appears. For example, saved true with an empty name still reads as no
        // store.
        storeName.text = if (saved && name.isNotBlank()) name else root.context.getString(R.string.deliveryorders_shop_no_store)
        storeAddress.text = viewModel?.storeComplement?.value.orEmpty()
        // The text is assigned first and then tested. As a result, the address shows only when the
        // store is saved and storeComplement is not blank.
        storeAddress.visibility = if (saved && storeAddress.text.isNotBlank()) View.VISIBLE else View.GONE
        // The button label follows the saved flag alone, even when the name is blank.
        continueButton.setText(if (saved) R.string.deliveryorders_shop_continue else R.string.deliveryorders_shop_choose)
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentDeliveryOrderShopBinding(bindingComponent, view)
    }
}
