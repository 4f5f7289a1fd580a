/*
 * Shows an order's products by reusing the orders list's row layout and Holder: the code field
 * gets the product name, the status field the quantity text and the total field the price. update
 * swaps in the whole product list and redraws every row, so callers pass the full list each time.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import java.text.NumberFormat
import java.util.Locale

/** The products of an order: quantity, name and price, one line each. */
class OrderProductsAdapter : RecyclerView.Adapter<OrdersAdapter.Holder>() {
    private val items = arrayListOf<OrderProduct>()

    fun update(products: List<OrderProduct>) {
        items.clear()
        items.addAll(products)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrdersAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: OrdersAdapter.Holder, position: Int) {
        val product = items[position]
        holder.code.text = product.name.orEmpty()
        holder.status.text = holder.itemView.context.getString(R.string.order_detail_quantity, product.quantity)
        // The price is shown in Colombian pesos with no decimals; a null price leaves the field
        // empty.
        holder.total.text = product.price?.let { NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply { maximumFractionDigits = 0 }.format(it) }.orEmpty()
    }
}
