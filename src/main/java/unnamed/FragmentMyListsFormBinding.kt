/*
 * Holds the list form's six views, each looked up by id once when bind wraps the root, so the view
 * must contain every one of those ids. The only logic is bindViewModel, which sets the save button
 * from the name field. The data-binding hooks below do nothing and report no variables or changes.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.syverio.appcompania.R

/** Binding of fragment_my_lists_form: the new list's name, save, the close and header views, the error. */
class FragmentMyListsFormBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    val imageClose: View = root.findViewById(R.id.myListsFormClose)
    val viewHeader: View = root.findViewById(R.id.myListsFormHeader)
    val buttonSecondary: Button = root.findViewById(R.id.myListsFormSecondary)
    val textInputListname: EditText = root.findViewById(R.id.myListsFormName)
    val buttonSave: Button = root.findViewById(R.id.myListsFormSave)
    val errorText: TextView = root.findViewById(R.id.myListsFormError)

    /** The name field starts empty, so save starts disabled. */
    fun bindViewModel() {
        // Trimming makes a name of only spaces, such as "   ", count as empty and leaves save
        // disabled. Nothing in this class runs this again as the text changes.
        buttonSave.isEnabled = textInputListname.text.toString().trim().isNotEmpty()
    }

    override fun executeBindings() {}
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentMyListsFormBinding(bindingComponent, view)
    }
}
