/*
 * Wraps the inflated terms dialog view and looks up its legal text and close button once. inflate
 * builds the layout, and bind wraps a view that already exists.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of dialog_my_discount_terms_and_conditions: the coupon's legal text and a close button. */
class DialogMyDiscountTermsAndConditionsBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * The lookups run at construction, so a layout without these ids fails with an exception here
     * rather than later.
     */
    val textViewLegal: TextView = rootView.findViewById(R.id.textView_legal)
    val buttonClose: Button = rootView.findViewById(R.id.button_close)

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): DialogMyDiscountTermsAndConditionsBinding = DialogMyDiscountTermsAndConditionsBinding(view)

        fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): DialogMyDiscountTermsAndConditionsBinding {
            // The layout is inflated with attachToRoot false, so the container only supplies
            // layout params. Attaching is done by hand when asked, which keeps the returned view
            // the layout itself rather than the container.
            val view = inflater.inflate(R.layout.dialog_my_discount_terms_and_conditions, container, false)
            if (attachToParent) container?.addView(view)
            return bind(view)
        }
    }
}
