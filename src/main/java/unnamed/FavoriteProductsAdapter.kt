package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/**
 * The products suggested to the user (their smart list), each with its price, how many are in the
 * cart and an add button: a tap asks for one more of it (selectedItems, which the screen sends to
 * the cart). The units shown follow the app's control units.
 */
class FavoriteProductsAdapter(
    var products: ArrayList<PlpItem>,
    val controlUnitRepository: ControlUnitRepository
) : PlpAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = NewListsRowHolder.create(parent)

    override fun getItemCount() = products.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as NewListsRowHolder
        val item = products[position]
        val context = holder.itemView.context
        holder.title.text = item.productTitle
        val quantity = item.quantity ?: 0
        holder.detail.text = if (quantity > 0) context.getString(R.string.new_lists_price_in_cart, item.price ?: "", quantity)
            else context.getString(R.string.new_lists_price, item.price ?: "")
        holder.action.text = context.getString(R.string.new_lists_add)
        holder.action.isEnabled = item.allowAddCart != false
        holder.action.setOnClickListener {
            selectedItems.value = OrderItem(item.itemId ?: "", quantity + 1, item.sellerId ?: "1")
        }
    }
}
