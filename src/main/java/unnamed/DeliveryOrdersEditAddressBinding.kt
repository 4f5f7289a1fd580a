package unnamed

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersAddAddressViewModel

/**
 * Binding of fragment_delivery_orders_edit_address: the department and city lists (filled by the
 * screen), the street (txtAddress, bound both ways to the view model's address, told when it is
 * empty or has no coverage), and the save, close and department buttons.
 */
class DeliveryOrdersEditAddressBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val ConstraintLayoutContainer: View = root.findViewById(R.id.ConstraintLayoutContainer)
    val departmentInput: AutoCompleteTextView = root.findViewById(R.id.departmentInput)
    val departmentButton: Button = root.findViewById(R.id.departmentButton)
    val cityInput: AutoCompleteTextView = root.findViewById(R.id.cityInput)
    val txtAddress: EditText = root.findViewById(R.id.txtAddress)
    val saveButton: Button = root.findViewById(R.id.saveButton)
    val closeButton: Button = root.findViewById(R.id.closeButton)

    var model: DeliveryOrdersAddAddressViewModel? = null
        private set

    fun setModel(model: DeliveryOrdersAddAddressViewModel?) {
        this.model = model
        bindViewModel()
    }

    init {
        twoWay(txtAddress, { model?.address })
        observe { model?.isAddressError }
    }

    override fun render() {
        txtAddress.error = if (model?.isAddressError?.value != true) null
        else root.context.getString(
            if (model?.address?.value.isNullOrBlank()) R.string.deliverymethods_edit_address_required
            else R.string.deliverymethods_edit_address_no_coverage
        )
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = DeliveryOrdersEditAddressBinding(bindingComponent, view)
    }
}
