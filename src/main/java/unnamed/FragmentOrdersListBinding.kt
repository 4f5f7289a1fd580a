/*
 * Shows or hides the orders list's spinner, empty message and "see more" button from five flags of
 * an OrderListViewModel, and re-renders whenever any of them changes. A missing model or a null
 * flag counts as false, so each of those views is then hidden.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.orders.OrderListViewModel

/**
 * Binding of fragment_orders_list: the toolbar's back button, the orders, "see more" (shown while
 * more pages remain), the spinner and the empty state.
 */
class FragmentOrdersListBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The included toolbar. */
    class Toolbar(root: View) {
        /**
         * Also used by FragmentOrderDetailBinding for its own toolbar.
         */
        val backButton: ImageButton = root.findViewById(R.id.backButton)
    }

    val toolbarLayout = Toolbar(root.findViewById(R.id.toolbarLayout))
    val ordersRecycler: RecyclerView = root.findViewById(R.id.ordersRecycler)
    val actionButton: Button = root.findViewById(R.id.actionButton)
    val loading: ProgressBar = root.findViewById(R.id.ordersListLoading)
    val emptyText: TextView = root.findViewById(R.id.ordersEmpty)

    var viewModel: OrderListViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.loading }
        observe { viewModel?.loadingMore }
        observe { viewModel?.emptyState }
        observe { viewModel?.hasMorePages }
        observe { viewModel?.detailLoading }
    }

    override fun render() {
        val model = viewModel
        // One spinner covers the first load, the next page and the opening of a detail: with
        // loading false and loadingMore true it still shows.
        val busy = model?.loading?.value == true || model?.loadingMore?.value == true || model?.detailLoading?.value == true
        loading.visibility = if (busy) View.VISIBLE else View.GONE
        emptyText.visibility = if (model?.emptyState?.value == true) View.VISIBLE else View.GONE
        // The empty text and the button are decided separately, so both can show at once.
        actionButton.visibility = if (model?.hasMorePages?.value == true) View.VISIBLE else View.GONE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentOrdersListBinding(bindingComponent, view)
    }
}
