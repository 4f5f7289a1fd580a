/*
 * Looks up the favourites screen's views once and draws them from NewListsViewModel's LiveData in
 * render. Setting viewModel rebinds, and the lambdas given to observe name the LiveData this
 * binding follows; render reads every flag each time rather than reacting to one. Only the
 * sections recycler gets its layout manager and adapter here.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.newlists.NewListsViewModel

/**
 * Binding of new_lists_fragment (the favourites, NewListsFragment): its sections (categories), the
 * favourites' categories, the rows of the section chosen, the empty and error views with their
 * buttons, the progress while a request runs and the message after a change.
 */
class NewListsFragmentBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /**
     * The empty and error views share this wrapper, so both layouts must hold a retryButton or
     * construction throws.
     */
    class State(val root: View) {
        val retryButton: Button = root.findViewById(R.id.retryButton)
    }

    val backButton: View = root.findViewById(R.id.backButton)
    val scrollView: NestedScrollView = root.findViewById(R.id.scrollView)
    val categoriesRecycler: RecyclerView = root.findViewById(R.id.categoriesRecycler)
    val subCategoriesRecycler: RecyclerView = root.findViewById(R.id.subCategoriesRecycler)
    val productsRecycler: RecyclerView = root.findViewById(R.id.productsRecycler)
    val emptyState = State(root.findViewById(R.id.emptyState))
    val errorState = State(root.findViewById(R.id.errorState))
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val messageText: TextView = root.findViewById(R.id.messageText)

    var viewModel: NewListsViewModel? = null
        set(value) { field = value; bindViewModel() }

    /**
     * Horizontal, so the sections scroll sideways; the lambdas read viewModel when called, so they
     * give null before one is set.
     */
    init {
        categoriesRecycler.layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.HORIZONTAL, false)
        observe { viewModel?.isProcessing }
        observe { viewModel?.isAddingToCart }
        observe { viewModel?.isDialogVisible }
        observe { viewModel?.isNotEmptyList }
        observe { viewModel?.isFailureVisible }
        observe { viewModel?.isRetryVisible }
        observe { viewModel?.isSnackbarVisible }
        observe { viewModel?.snackbarMessage }
    }

    override fun render() {
        val model = viewModel ?: return
        // The reference check skips reassigning the same adapter on every render, which would make
        // the recycler rebuild its rows.
        if (categoriesRecycler.adapter !== model.categoriesAdapter) categoriesRecycler.adapter = model.categoriesAdapter
        // One progress bar covers three busy flags; a null flag counts as false.
        val busy = model.isProcessing.value == true || model.isAddingToCart.value == true || model.isDialogVisible.value == true
        progressBar.visibility = if (busy) View.VISIBLE else View.GONE
        emptyState.root.visibility = if (model.isNotEmptyList.value == true) View.VISIBLE else View.GONE
        // Failure and retry both open the same error view.
        errorState.root.visibility = if (model.isFailureVisible.value == true || model.isRetryVisible.value == true) View.VISIBLE else View.GONE
        val message = model.snackbarMessage.value
        messageText.text = message
        // Visible with an empty or null message still keeps the text hidden.
        messageText.visibility = if (model.isSnackbarVisible.value == true && !message.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = NewListsFragmentBinding(bindingComponent, view)
    }
}
