/*
 * Supplies the two pages of a ViewPager2. FrequentProductsTab builds its views in code: a
 * horizontal category strip above a two-column product grid. It takes both view models from its
 * parent fragment, so the pager must live in the fragment that owns them. It keeps every loaded
 * product in all, rewrites model.plpItems with the chosen category's subset, and sends quantity
 * changes to the cart view model.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.PlpCategoriesItem
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import com.syverio.appcompania.viewmodels.common.CartViewModel
import com.syverio.appcompania.viewmodels.listsmain.MyListsFrequentProductsViewModel
import com.syverio.appcompania.views.lists.fragments.MyListsFragment

/**
 * The lists host's pages (MyListsMainFragment): 0 my frequent products, 1 my market lists
 * (MyListsFragment). Both pages share the host's view models.
 */
class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount() = 2

    /**
     * Any position other than 0 gives MyListsFragment, so with two pages, position 1 is the lists
     * page.
     */
    override fun createFragment(position: Int): Fragment =
        if (position == 0) FrequentProductsTab() else MyListsFragment()

    /**
     * My frequent products: the products the user usually buys (the host's
     * MyListsFrequentProductsViewModel, from GetUsualOrdersUseCase), a strip of their categories
     * ("Todas" first) that shows only the chosen category's products, and the cards that put a
     * product in the cart (the host's CartViewModel, the local order form).
     */
    class FrequentProductsTab : Fragment(), ProductViewHolder.Listener {
        lateinit var categories: RecyclerView
        lateinit var products: RecyclerView
        lateinit var empty: TextView
        lateinit var progress: ProgressBar
        // Looked up on every access; the provider returns the same instance while the parent
        // lives. requireParentFragment throws if this tab is not nested in a fragment.
        val model: MyListsFrequentProductsViewModel
            get() = ViewModelProvider(requireParentFragment())[MyListsFrequentProductsViewModel::class.java]
        val cart: CartViewModel
            get() = ViewModelProvider(requireParentFragment())[CartViewModel::class.java]
        /** Every usual product, whichever category the grid shows. */
        private val all = ArrayList<PlpItem>()

        // Both lists get ids because views without one are skipped when view state is saved, which
        // would lose their scroll positions.
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val context = requireContext()
            categories = RecyclerView(context).apply {
                id = R.id.recyclerView_frequentCategories
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            progress = ProgressBar(context)
            empty = TextView(context).apply {
                setText(R.string.lists_frequent_empty)
                visibility = View.GONE
            }
            products = RecyclerView(context).apply {
                id = R.id.recyclerView_frequentProducts
                layoutManager = GridLayoutManager(context, 2)
            }
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(categories, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                addView(progress)
                addView(empty)
                // A height of 0 with weight 1 gives the grid all the height left under the strip,
                // progress and empty views.
                addView(products, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            val model = model
            // The products model gets the shared cart model before anything loads or is added.
            model.cartViewModel = cart
            model.loadSalesChannel()
            // A null value counts as hidden.
            LoaderHelper.visible.observe(viewLifecycleOwner) { progress.visibility = if (it == true) View.VISIBLE else View.GONE }
            model.productsAvailable.observe(viewLifecycleOwner) { if (it == true) showProducts() }
            // The first page came empty (or failed): the empty view instead of the grid.
            model.cartViewModelFlag.observe(viewLifecycleOwner) { showEmpty(it == true) }
            model.emptyStateFlag.observe(viewLifecycleOwner) { if (it == true) showEmpty(model.plpItems.isEmpty()) }
            // The category chosen in the strip.
            model.errorLiveData.observe(viewLifecycleOwner) { filter(it) }
            cart.totalQuantityLiveData.observe(viewLifecycleOwner) { refreshQuantities() }
            // Products are requested only when neither an adapter nor items exist. When the model
            // still holds them, e.g. on coming back to this page, they are shown again without a
            // new request.
            if (model.adapterLiveData.value == null && model.plpItems.isEmpty()) {
                // The loader shown here is hidden at the end of showProducts.
                LoaderHelper.show(requireContext())
                model.loadUsualOrders()
            } else {
                showProducts()
            }
        }

        private fun showEmpty(isEmpty: Boolean) {
            empty.visibility = if (isEmpty) View.VISIBLE else View.GONE
            products.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }

        /** The usual products came: the grid, and the strip of their categories. */
        private fun showProducts() {
            val model = model
            // The full copy is refreshed only when it is empty or no category is chosen. While a
            // category is chosen, plpItems holds only its subset, and copying that would drop the
            // other products.
            if (all.isEmpty() || model.errorLiveData.value.isNullOrEmpty() || model.errorLiveData.value == ALL) {
                all.clear()
                all.addAll(model.plpItems)
            }
            model.setUpProductsAdapter(this)
            products.adapter = model.adapterLiveData.value
            // The strip is rebuilt from scratch so repeated calls add no duplicates. The all item
            // comes first, then one item per non-empty term, counting the products in all that
            // have that term. E.g. "/x/Leche/" and "/x/Leche/y/" both give Leche, a count of 2.
            model.categoriesItems.clear()
            model.addAllCategoriesItem()
            model.distinctCategoryTerms().filter { it.isNotEmpty() }.forEach { term ->
                model.categoriesItems.add(PlpCategoriesItem(term, all.count { term in termsOf(it) }))
            }
            model.setUpCategoriesAdapter()
            categories.adapter = model.categoriesStateLiveData.value
            // The empty view shows only when no product loaded at all, not when a filter matches
            // none.
            showEmpty(all.isEmpty())
            LoaderHelper.hide(requireContext())
        }

        // One term per category path: the third piece when splitting on "/" gives more than two,
        // else what model.longestString returns for the pieces. "/1/Leche/" splits into "", "1",
        // "Leche", "" and gives "Leche". Null categories give no terms.
        private fun termsOf(item: PlpItem): List<String> = item.categories.orEmpty().map { path ->
            val pieces = path.split("/")
            if (pieces.size > 2) pieces[2] else model.longestString(pieces)
        }

        /** Only the products of [category] ("Todas": all of them). */
        private fun filter(category: String?) {
            val model = model
            // Before products load there is nothing to filter, so plpItems stays as it is.
            if (all.isEmpty()) return
            // Null, empty or all restores every product; otherwise it keeps the products with at
            // least one matching term.
            val shown = if (category.isNullOrEmpty() || category == ALL) all else all.filter { category in termsOf(it) }
            // plpItems is rewritten in place, then the whole grid is redrawn.
            model.plpItems.clear()
            model.plpItems.addAll(shown)
            model.adapterLiveData.value?.notifyDataSetChanged()
        }

        private fun refreshQuantities() {
            val form = cart.currentOrderForm()
            // Runs on every cart total change and also updates products hidden by the filter, so
            // switching category shows current counts. A missing itemId is looked up as empty.
            for (item in all) item.quantity = cart.getItemQuantity(item.itemId.orEmpty(), form)
            model.adapterLiveData.value?.notifyDataSetChanged()
        }

        /** The first unit: the view model checks the sales channel and the guest's liquor rule first. */
        override fun onItemQuantityIncrement(item: PlpItem, position: Int, viewHolder: ProductViewHolder, isCustomQuantity: Boolean) {
            val model = model
            // Reset first, so only an error state set by this addItemToCart call blocks the local
            // increment.
            model.errorState.value = false
            model.addItemToCart(item, position, cart, viewHolder)
            // The count also stays put for items restricted for guests; e.g. quantity null becomes
            // 1 otherwise.
            if (model.errorState.value != true && !model.isRestrictedForGuest(item.categories)) {
                setQuantity(item, (item.quantity ?: 0) + 1, viewHolder)
            }
        }

        // One more unit without the checks done in onItemQuantityIncrement; a null quantity counts
        // as 0.
        override fun onItemQuantityAdded(item: PlpItem, position: Int, viewHolder: ProductViewHolder) =
            setQuantity(item, (item.quantity ?: 0) + 1, viewHolder)

        /** The card's minus: its quantity already went one down (at 0 the product leaves the cart). */
        override fun onAddToCart(item: PlpItem, position: Int, viewHolder: ProductViewHolder) {
            val quantity = item.quantity ?: 0
            // A quantity of 0 or less sets the second argument to true, e.g. going from 1 to 0
            // takes the product out of the cart.
            cart.updateItemQuantity(OrderItem(item.itemId.orEmpty(), quantity, item.sellerId.orEmpty()), quantity <= 0)
            viewHolder.refresh()
        }

        private fun setQuantity(item: PlpItem, quantity: Int, viewHolder: ProductViewHolder) {
            // The new count is stored on the item before the refresh, so the card shows it.
            item.quantity = quantity
            cart.addOrUpdateItem(OrderItem(item.itemId.orEmpty(), quantity, item.sellerId.orEmpty()), false)
            viewHolder.refresh()
        }

        // These card actions do nothing on this page.
        override fun onProductNameClicked(item: PlpItem) {}
        override fun onPartnerOfferClicked(item: PlpItem) {}
        override fun onAddToListClicked(item: PlpItem) {}
        override fun onItemInfoClicked(item: PlpItem) {}
        override fun onItemPressed(item: PlpItem, fromCarousel: Boolean, fromFood: Boolean, fromRecommendation: Boolean) {}

        companion object {
            /**
             * Both the strip's first item and the value that means no filter in showProducts and
             * filter.
             */
            const val ALL = "Todas"
        }
    }
}
