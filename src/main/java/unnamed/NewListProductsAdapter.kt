package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/**
 * The user's favourites, those of one category when one is chosen (category, a path as
 * SubCategoryItem gives it); each row with its price and a heart that unmarks it
 * (removeProductFromWishlist: its position among all the favourites); a tapped row is the product
 * to open (pdpFashionNavigation). items follows the favourites shown.
 */
class NewListProductsAdapter(
    var products: ArrayList<PlpItem>,
    val strYTenderCount: String,
    val strStatus: String,
    val setNewListClickListener: (Boolean, ArrayList<OrderItem>, Boolean) -> Unit,
    val intListNumber: Int,
    val booFromProductBack: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val removeProductFromWishlist = MutableLiveData<Int>()
    val pdpFashionNavigation = MutableLiveData<OrderItem>()
    val items = MutableLiveData<List<PlpItem>>()
    var category: String? = null
        set(value) { field = value; refresh() }

    private val shown: List<PlpItem> get() = products.filter { category == null || SubCategoryItem.categoryOf(it) == category }

    fun updateProducts(list: ArrayList<PlpItem>) {
        products = ArrayList(list)
        refresh()
    }

    fun refresh() {
        items.value = shown
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = NewListsRowHolder.create(parent)

    override fun getItemCount() = shown.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as NewListsRowHolder
        val item = shown[position]
        val context = holder.itemView.context
        holder.title.text = item.productTitle
        holder.detail.text = context.getString(R.string.new_lists_price, item.price ?: "")
        holder.action.visibility = View.VISIBLE
        holder.action.text = context.getString(R.string.new_lists_unmark)
        holder.action.setOnClickListener { removeProductFromWishlist.value = products.indexOf(item) }
        holder.itemView.setOnClickListener {
            pdpFashionNavigation.value = OrderItem(item.itemId ?: "", item.quantity ?: 0, item.sellerId ?: "1")
        }
    }
}
