package unnamed

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersMyAddressViewModel

/**
 * Binding of fragment_profile_my_address (the profile's my addresses): its header's back button,
 * the loading panel with the add button, and the container the messages show over.
 */
class MyAddressBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The header: its back button. */
    class Header(root: View) {
        val backButton: Button = root.findViewById(R.id.button_myAddressBack)
    }

    /** The loading panel (layout) and the add-address button. */
    class Progress(root: View) {
        val layout: View = root.findViewById(R.id.layout_myAddressProgress)
        val button: Button = root.findViewById(R.id.button_myAddressAdd)
    }

    val header = Header(root)
    val progress = Progress(root)
    val LinearLayoutContainer: LinearLayout = root.findViewById(R.id.LinearLayoutContainer)

    var viewModel: DeliveryOrdersMyAddressViewModel? = null

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = MyAddressBinding(bindingComponent, view)
    }
}
