package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.newmydiscount.NewMyDiscountViewModel

/**
 * Binding of fragment_new_my_discount_search: the search header (back, logo and title, the search
 * box bound both ways to the view model's search text, its search and options buttons) and the
 * last searches.
 */
class FragmentNewMyDiscountSearchBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The search header. */
    class Header(root: View) {
        val backButton: ImageView = root.findViewById(R.id.backButton)
        val headerIcon: ImageView = root.findViewById(R.id.headerIcon)
        val headerLabel: TextView = root.findViewById(R.id.headerLabel)
        val searchInputLayout: TextInputLayout = root.findViewById(R.id.searchInputLayout)
        val searchDiscountInput: TextInputEditText = root.findViewById(R.id.searchDiscountInput)
        val searchActionButton: ImageView = root.findViewById(R.id.searchActionButton)
        val optionsButton: ImageView = root.findViewById(R.id.optionsButton)
        val extraContainer: View = root.findViewById(R.id.extraContainer)
    }

    val IncludeHeader = Header(root)
    val latestSearchesRecycler: RecyclerView = root.findViewById(R.id.latestSearchesRecycler)

    private var viewModel: NewMyDiscountViewModel? = null

    init {
        twoWay(IncludeHeader.searchDiscountInput, { viewModel?.searchTextLiveData })
    }

    fun setViewModel(model: NewMyDiscountViewModel?) {
        viewModel = model
        bindViewModel()
    }

    /** The header as the search shows it: the search box, no title row actions. */
    fun setIsSearch(isSearch: Boolean) {
        IncludeHeader.optionsButton.visibility = if (isSearch) View.GONE else View.VISIBLE
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentNewMyDiscountSearchBinding(bindingComponent, view)
    }
}
