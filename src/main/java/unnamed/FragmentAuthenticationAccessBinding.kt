/*
 * Holds the three buttons of the access screen as a plain ViewDataBinding with no variables and no
 * observed fields. The 0 passed to the superclass is its count of locally observed fields. Every
 * data-binding hook is a no-op, so callers set listeners on the buttons themselves.
 */
package unnamed

import android.view.View
import android.widget.Button
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.syverio.appcompania.R

/** Binding of fragment_authentication_access: the access screen's three buttons. */
class FragmentAuthenticationAccessBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View
) : ViewDataBinding(bindingComponent, root, 0) {

    val firstButton: Button = root.findViewById(R.id.firstButton)
    val secondButton: Button = root.findViewById(R.id.secondButton)
    val thirdButton: Button = root.findViewById(R.id.thirdButton)

    /**
     * Returning false here and from setVariable tells the data-binding framework that no field or
     * variable id is handled. hasPendingBindings returning false means executePendingBindings has
     * nothing to run.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) =
            FragmentAuthenticationAccessBinding(bindingComponent, view)
    }
}
