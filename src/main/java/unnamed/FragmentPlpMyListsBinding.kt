/*
 * Plain data binding for the add-to-list sheet: it only looks up the sheet's views and holds a
 * view model, with no bound expressions. Every ViewDataBinding hook is a no-op, so nothing here
 * updates the views. The view model can only be given through setViewModel.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingMyListsBottomMenuViewModel

/** Binding of fragment_plp_my_lists: the add-to-list sheet's lists, its buttons, progress and message. */
class FragmentPlpMyListsBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    val listsRecyclerView: RecyclerView = root.findViewById(R.id.myListsRecyclerView)
    val menuButton: View = root.findViewById(R.id.myListsCloseButton)
    val itemButton: View = root.findViewById(R.id.myListsDoneButton)
    val actionButton: View = root.findViewById(R.id.myListsCreateButton)
    val progress: View = root.findViewById(R.id.myListsProgress)
    val messageText: TextView = root.findViewById(R.id.myListsMessageText)

    var viewModel: MyShoppingMyListsBottomMenuViewModel? = null
        private set

    fun setViewModel(viewModel: MyShoppingMyListsBottomMenuViewModel) {
        this.viewModel = viewModel
    }

    override fun executeBindings() {}
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    /**
     * Reports false for every variable id, so generic data-binding setters never reach the view
     * model.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false

    companion object {
        /**
         * Wraps an existing view; the 0 passed to the parent constructor means no observable
         * fields are tracked.
         */
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentPlpMyListsBinding(bindingComponent, view)
    }
}
