/*
 * Binds the list-detail layout by extending ViewDataBinding directly and passing 0 observed
 * fields, and all its overrides are empty. setVariable accepts no variable, executeBindings writes
 * nothing and hasPendingBindings is always false, so the layout shows nothing of viewModel on its
 * own. The screen drives the views through the fields. The three nested holders each search only
 * inside their own included layout.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.lists.ListDetailViewModel

/** Binding of fragment_list_detail: a shopping list's products, its overlays, buttons and states. */
class FragmentListDetailBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View
) : ViewDataBinding(bindingComponent, root, 0) {

    /**
     * Looks up buttonClear inside the search include only.
     */
    class LayoutSearch(val root: View) {
        val buttonClear: View = root.findViewById(R.id.buttonClear)
    }

    class LayoutHeader(val root: View) {
        val buttonBack: View = root.findViewById(R.id.buttonBack)
    }

    class LayoutToolbar(val root: View) {
        val imageBack: View = root.findViewById(R.id.imageBack)
    }

    val recyclerProducts: RecyclerView = root.findViewById(R.id.recyclerProducts)
    val viewDeleteOverlay: View = root.findViewById(R.id.viewDeleteOverlay)
    val viewEditOverlay: View = root.findViewById(R.id.viewEditOverlay)
    val viewOptionsOverlay: View = root.findViewById(R.id.viewOptionsOverlay)
    val viewMenuOverlay: View = root.findViewById(R.id.viewMenuOverlay)
    val buttonFilter: View = root.findViewById(R.id.buttonFilter)
    val buttonSort: View = root.findViewById(R.id.buttonSort)
    val buttonShare: View = root.findViewById(R.id.buttonShare)
    val buttonMyLists: Button = root.findViewById(R.id.buttonMyLists)
    val buttonAddToCart: Button = root.findViewById(R.id.buttonAddToCart)
    val buttonContinue: Button = root.findViewById(R.id.buttonContinue)
    /**
     * Each include's root is found first, and its holder then searches only inside that view.
     */
    val layoutSearch = LayoutSearch(root.findViewById(R.id.layoutSearch))
    val layoutHeader = LayoutHeader(root.findViewById(R.id.layoutHeader))
    val layoutToolbar = LayoutToolbar(root.findViewById(R.id.layoutToolbar))
    val layoutEmptyLastOrder: View = root.findViewById(R.id.layoutEmptyLastOrder)
    val layoutEmptyList: View = root.findViewById(R.id.layoutEmptyList)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val textMessage: TextView = root.findViewById(R.id.textMessage)
    /**
     * A plain property: assigning it schedules no binding and updates no view.
     */
    var viewModel: ListDetailViewModel? = null

    /**
     * Returning false tells the data-binding runtime that no field change needs a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false
    /**
     * Returning false marks every variable id as unknown, so setting a variable by id has no
     * effect.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings(): Boolean = false

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentListDetailBinding(bindingComponent, view)
    }
}
