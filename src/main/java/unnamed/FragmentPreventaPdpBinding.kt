/*
 * View binding for the pre-sale product screen: it looks up each view once from the given root and
 * hands that root back through getRoot. It has no view model or observers; callers fill the texts,
 * image and loading group themselves. inflate and bind are the two ways in, and inflate ends by
 * calling bind.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of fragment_preventa_pdp: the pre-sale product's texts and image, its buttons and the loading group. */
class FragmentPreventaPdpBinding private constructor(private val rootView: View) : ViewBinding {

    val buttonBack: ImageButton = rootView.findViewById(R.id.buttonBack)
    val buttonClose: ImageButton = rootView.findViewById(R.id.buttonClose)
    val buttonAddProduct: Button = rootView.findViewById(R.id.buttonAddProduct)
    val buttonOne: Button = rootView.findViewById(R.id.buttonOne)
    val imageViewProduct: ImageView = rootView.findViewById(R.id.imageViewProduct)
    val constraintLayoutImage: ConstraintLayout = rootView.findViewById(R.id.constraintLayoutImage)
    val constrainTextViewEscanearOtro: ConstraintLayout = rootView.findViewById(R.id.constrainTextViewEscanearOtro)
    val textViewEscanearOtro: TextView = rootView.findViewById(R.id.textViewEscanearOtro)
    val textViewTitleProduct: TextView = rootView.findViewById(R.id.textViewTitleProduct)
    val textViewNumProduct: TextView = rootView.findViewById(R.id.textViewNumProduct)
    val textViewValorParcial: TextView = rootView.findViewById(R.id.textViewValorParcial)
    val textViewPriceDisponibles: TextView = rootView.findViewById(R.id.textViewPriceDisponibles)
    /**
     * A ConstraintLayout Group: changing its visibility changes the visibility of every view it
     * references.
     */
    val groupLoading: Group = rootView.findViewById(R.id.groupLoading)

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): FragmentPreventaPdpBinding = FragmentPreventaPdpBinding(view)

        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): FragmentPreventaPdpBinding {
            // Inflated with attachToRoot false, so the parent only supplies layout params;
            // attaching is done by hand below.
            val view = inflater.inflate(R.layout.fragment_preventa_pdp, container, false)
            // With attachToParent true but a null container, the view stays detached and no error
            // is raised.
            if (attachToParent) container?.addView(view)
            return bind(view)
        }
    }
}
