/*
 * Shows the department's categories in a grid once MyShoppingCategoriesViewModel reports that
 * loading has finished, and turns a category tap into navigation to the product list. init sets
 * the empty state's title and observes only isLoading. render rebuilds the adapter items from the
 * model's categories list, which is read as a plain list rather than observed. The adapter's tap
 * index is looked up again in that same list, so the items and the categories must stay in the
 * same order.
 */
package unnamed

import android.view.View
import android.widget.ImageView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingCategoriesViewModel
import com.syverio.appcompania.views.search.utilities.SearcHeader

/**
 * Binding of fragment_my_shopping_categories: the shopping header, the department's categories
 * in a grid (from MyShoppingCategoriesViewModel once loaded), the loaders, the empty state, the
 * scheduling badge and the contingency notices.
 */
class FragmentMyShoppingCategoriesBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The scheduling badge (include layout_agendable). */
    class LayoutAgendable(val root: View) {
        val imgAgendable: ImageView = root.findViewById(R.id.imgAgendable)
    }

    val headerInclude: SearcHeader = root.findViewById(R.id.headerInclude)
    val loadingView: LoadingView = root.findViewById(R.id.loadingView)
    val secondaryLoadingView: LoadingView = root.findViewById(R.id.secondaryLoadingView)
    val progressBar: ContentLoadingProgressBar = root.findViewById(R.id.progressBar)
    val swipeRefreshCategories: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshCategories)
    val categoriesRecycler: RecyclerView = root.findViewById(R.id.categoriesRecycler)
    val emptyState: LayoutShoppingEmptyStateBinding = LayoutShoppingEmptyStateBinding.bind(root.findViewById(R.id.emptyState))
    val layoutAgendable = LayoutAgendable(root.findViewById(R.id.layoutAgendable))
    val contingencyMessageLayout: ContingencyMessagesView = root.findViewById(R.id.contingencyMessageLayout)

    // A category's tap opens its product list (MyShoppingPLPFragment) with the department.
    private val categoriesAdapter = PreHomeItemsAdapter { index ->
        val model = viewModel ?: return@PreHomeItemsAdapter
        // An index that the current categories list no longer has, for instance after the list
        // shrank, ends the tap with no navigation.
        val category = model.categories.getOrNull(index) ?: return@PreHomeItemsAdapter
        // The shown name falls back to categoryName and then to an empty string; subCategory is
        // always sent empty.
        androidx.navigation.Navigation.findNavController(root).navigate(
            R.id.action_myShoppingCategoriesFragment2_to_myShoppingPLPFragment2,
            androidx.core.os.bundleOf(
                "department" to model.department,
                "departmentCategory" to (category.categoryName ?: ""),
                "categoryNameToShow" to (category.categoryNameToShow ?: category.categoryName ?: ""),
                "subCategory" to ""
            )
        )
    }

    var viewModel: MyShoppingCategoriesViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        emptyState.title.setText(R.string.plp_categories_empty)
        observe { viewModel?.isLoading }
    }

    override fun render() {
        val model = viewModel ?: return
        // Only an explicit false fills the grid; true or a not-yet-set value leaves the last items
        // in place.
        if (model.isLoading.value == false) {
            categoriesAdapter.items = model.categories.map { (it.categoryNameToShow ?: it.categoryName ?: "") to it.categoryImageUrl }
            // The adapter is attached on the first finished load, so the grid has no adapter until
            // then.
            if (categoriesRecycler.adapter == null) categoriesRecycler.adapter = categoriesAdapter
        }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentMyShoppingCategoriesBinding(bindingComponent, view)
    }
}
