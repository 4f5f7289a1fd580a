/*
 * Wraps the support label as a ViewBinding whose root is the TextView itself. bind looks up
 * R.id.emailSupport under the given view, and emailSupport and getRoot both return that same view.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.syverio.appcompania.R

/** Binding of the included out_of_service_email_support: the "write to support" label. */
class OutOfServiceEmailSupportBinding private constructor(private val rootView: TextView) : ViewBinding {

    val emailSupport: TextView = rootView

    override fun getRoot(): View = rootView

    companion object {
        fun bind(view: View): OutOfServiceEmailSupportBinding =
            OutOfServiceEmailSupportBinding(view.findViewById(R.id.emailSupport))
    }
}
