/*
 * Binds out_of_service_fragment to an OutOfServiceViewModel through ViewModelBinding. init
 * registers the description LiveData with observe, setting viewModel calls bindViewModel, and
 * render copies the current description into the text view.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent

/** Binding of out_of_service_fragment: the description from the view model and the support label. */
class OutOfServiceFragmentBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val outOfServiceDescription: TextView = root.findViewById(com.syverio.appcompania.R.id.outOfServiceDescription)
    val emailSupport: OutOfServiceEmailSupportBinding = OutOfServiceEmailSupportBinding.bind(root)

    var viewModel: OutOfServiceViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.outOfServiceDescription }
    }

    override fun render() {
        // A missing view model or a null description writes an empty text instead of leaving the
        // previous one.
        outOfServiceDescription.text = viewModel?.outOfServiceDescription?.value.orEmpty()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = OutOfServiceFragmentBinding(bindingComponent, view)
    }
}
