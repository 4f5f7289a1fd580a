/*
 * Holds the find-us layout's two buttons and a view model the screen stores. Nothing here observes
 * the model or sets listeners, and bind wraps a view that is already inflated.
 */
package unnamed

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import com.google.android.material.button.MaterialButton
import com.syverio.appcompania.R

/** Binding of fragment_find_us: the close and check-price buttons and the screen's view model. */
class FragmentFindUsBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val btnClose: MaterialButton = root.findViewById(R.id.btnClose)
    val btnCheckPrice: Button = root.findViewById(R.id.btnCheckPrice)

    var viewModel: FindUsViewModel? = null

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentFindUsBinding(bindingComponent, view)
    }
}
