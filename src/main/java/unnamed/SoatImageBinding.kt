/*
 * Wires the SOAT image screen's views to a SoatImageViewModel. The back button reports to the
 * model, and assigning a model re-runs bindViewModel.
 */
package unnamed

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_soat_image: the certificate and back. */
class SoatImageBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val backButton: ImageButton = root.findViewById(R.id.backButton)
    val imageViewSoatImage: ImageView = root.findViewById(R.id.imageViewSoatImage)

    var soatImageViewModel: SoatImageViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    /**
     * The listener reads soatImageViewModel when tapped, so a tap before a model is set does
     * nothing.
     */
    init {
        backButton.setOnClickListener { soatImageViewModel?.onBack() }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = SoatImageBinding(bindingComponent, view)
    }
}
