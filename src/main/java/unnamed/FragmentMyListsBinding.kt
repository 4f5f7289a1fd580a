/*
 * Looks up the lists screen's views on bind and keeps a view model in a plain property. It extends
 * ViewDataBinding with 0 observed fields and empty overrides, so nothing in the layout follows the
 * view model. Callers update the views through these fields.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.lists.ListsViewModel

/** Binding of fragment_profile_my_lists: the lists, their progress, the add button and the empty state. */
class FragmentMyListsBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View
) : ViewDataBinding(bindingComponent, root, 0) {

    /** The empty state (included layout) with its button. */
    class EmptyState(val root: View) {
        /**
         * Looked up only inside the included empty-state layout, so an actionButton elsewhere on
         * the screen is not picked up.
         */
        val actionButton: Button = root.findViewById(R.id.actionButton)
    }

    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val fabAddList: FloatingActionButton = root.findViewById(R.id.fabAddList)
    /**
     * The include's root is looked up first, then wrapped so that its button is found inside it.
     */
    val includedLayout = EmptyState(root.findViewById(R.id.includedLayout))
    var viewModel: ListsViewModel? = null

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    /**
     * Returning false marks every variable id as unknown, so setting viewModel through setVariable
     * does nothing.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false

    companion object {
        /**
         * Wraps an already inflated view and inflates nothing.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentMyListsBinding(bindingComponent, view)
    }
}
