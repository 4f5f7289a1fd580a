/*
 * Drives the search screen from a SearchViewModel. render reflects the loading and error flags
 * straight away and, once resultsLoaded is true, posts showResults to the view's queue.
 * showResults rebuilds the result rows by hand in a LinearLayout, one TextView per term, and
 * decides the empty state. Tapping a row hands its term to the model's
 * observerOnLastItemSearchedSelected.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.search.SearchViewModel

/**
 * Binding of fragment_search_list: the search field, the address and the list of the view
 * model's result items (stored searches or suggestions); a tapped item is chosen as the term.
 */
class FragmentSearchListBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    val topBackground: View = root.findViewById(R.id.topBackground)
    val bottomBackground: View = root.findViewById(R.id.bottomBackground)
    val addressLabel: TextView = root.findViewById(R.id.addressLabel)
    val searchInputLayout: TextInputLayout = root.findViewById(R.id.searchInputLayout)
    val dividerView: View = root.findViewById(R.id.dividerView)
    val deliveryMethodContainer: View = root.findViewById(R.id.deliveryMethodContainer)
    val appCompatEditTextSearchDataEdit: TextInputEditText = root.findViewById(R.id.appCompatEditTextSearchDataEdit)
    val searchIcon: ImageView = root.findViewById(R.id.searchIcon)
    val backButton: View = root.findViewById(R.id.backButton)
    val clearButton: View = root.findViewById(R.id.clearButton)
    val resultsContainer: View = root.findViewById(R.id.resultsContainer)
    val filterContainer: View = root.findViewById(R.id.filterContainer)
    val sortContainer: View = root.findViewById(R.id.sortContainer)
    val recentSearchesContainer: View = root.findViewById(R.id.recentSearchesContainer)
    val loadingView: View = root.findViewById(R.id.loadingView)
    val emptyView: View = root.findViewById(R.id.emptyView)
    val errorView: TextView = root.findViewById(R.id.errorView)
    val loadingAnimation: LoadingAnimationView = root.findViewById(R.id.loadingAnimation)
    /**
     * Rows are added in code rather than through an adapter, so showResults owns all of its
     * children.
     */
    private val resultsList: LinearLayout = root.findViewById(R.id.resultsList)

    var viewModel: SearchViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.resultsLoaded }
        observe { viewModel?.loadingState }
        observe { viewModel?.errorMessage }
    }

    override fun render() {
        val model = viewModel ?: return
        loadingAnimation.visibility = if (model.loadingState.value == true) View.VISIBLE else View.GONE
        val message = model.errorMessage.value
        errorView.text = message.orEmpty()
        // The error view shows only for a non-empty message; null and empty both hide it.
        errorView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A false or null flag leaves the rows as they were.
        if (model.resultsLoaded.value != true) return
        // The view model raises resultsLoaded before it refills resultItems: the rows are made after that.
        root.post { showResults(model) }
    }

    private fun showResults(model: SearchViewModel) {
        loadingView.visibility = View.GONE
        // Each post rebuilds the list from scratch, so repeated renders never add the same rows
        // twice.
        resultsList.removeAllViews()
        for (term in model.resultItems) {
            resultsList.addView(TextView(root.context).apply {
                text = term
                // 16 is in scale-independent pixels; the padding below is in raw pixels.
                textSize = 16f
                setTextColor(0xFF1A1A1A.toInt())
                setPadding(32, 24, 32, 24)
                // Each row captures its own term for the click.
                setOnClickListener { model.observerOnLastItemSearchedSelected.onChanged(term) }
            })
        }
        // The empty view shows only when nothing came back for a query of at least two characters
        // after trimming, and not while loading. " a " trims to length 1 and shows nothing; "ab"
        // with no items shows the empty view.
        emptyView.visibility = if (model.resultItems.isEmpty() && model.query.trim().length >= 2 && model.loadingState.value != true) View.VISIBLE else View.GONE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentSearchListBinding(bindingComponent, view)
    }
}
