package unnamed

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.syverio.appcompania.R
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.newlists.fragments.NewListsFragment
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * Observer of my lists; index tells which: 0 the adapter's selectedListEvent (the list to shop
 * with: straight to shopping with a delivery address, else the delivery methods first),
 * 1 hasMorePages (a request on the lists is running: the progress shows).
 */
class ListEventObserver(private val owner: Fragment, private val index: Int) : Observer<Any?> {
    private val fragment get() = owner as MyListsFragment

    override fun onChanged(value: Any?) {
        if (owner is NewListsFragment) return onNewLists(owner, value)
        when (index) {
            0 -> {
                val position = value as? Int ?: return
                fragment.selectedIndex = position
                if (SharedPreferenceUtils.getDeliveryMethod(fragment.requireContext()) != null) {
                    fragment.handleNavigation("MyShopping")
                } else {
                    fragment.showDeliveryMethodsMenu()
                }
            }
            1 -> fragment.binding.progressBar.visibility = if (value == true) View.VISIBLE else View.GONE
        }
    }

    /**
     * The favourites screen's (NewListsFragment) values under this class: 1 the category chosen among
     * the favourites' (only its favourites show); 2 the section chosen: 0 the products suggested
     * (smart list), 1 the wish lists (read again), 2 the favourites (read again, grouped by category);
     * 5 the cart's error (a message). 0 navigationLiveData (no product page in this graph),
     * 3 the rows, 4 selectedItems and 6 refreshState show nothing here.
     */
    private fun onNewLists(fragment: NewListsFragment, value: Any?) {
        val model = fragment.listsViewModel
        val binding = fragment.binding
        when (index) {
            1 -> model.productListLiveData.value?.category = (value as? SubCategoryItem)?.path
            2 -> {
                val section = value as? Int ?: return
                binding.emptyState.root.visibility = View.GONE
                binding.subCategoriesRecycler.visibility = if (section == 2 && model.subCategories.isNotEmpty()) View.VISIBLE else View.GONE
                when (section) {
                    0 -> binding.productsRecycler.adapter = model.productsAdapter
                    1 -> {
                        val adapter = fragment.listAdapter ?: NewListsAdapter(model.wishLists) { list, position ->
                            fragment.showDeleteListDialog(list, position)
                        }.also { adapter ->
                            fragment.listAdapter = adapter
                            model.listsChanged.observe(fragment.viewLifecycleOwner) { adapter.update(it) }
                        }
                        binding.productsRecycler.adapter = adapter
                        model.loadLists()
                    }
                    2 -> {
                        binding.productsRecycler.adapter = model.productListLiveData.value
                        binding.subCategoriesRecycler.adapter = model.subCategoriesAdapter
                        model.resetAndReloadFavorites()
                    }
                }
            }
            5 -> if (value == true) {
                Toast.makeText(fragment.requireContext(), R.string.new_lists_cart_error, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
