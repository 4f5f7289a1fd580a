/*
 * Binds the user's orders into item_order rows showing the id with its creation date, the status
 * and the total, and reports a tapped row's order through itemClick. The constructor's list is the
 * backing list itself: update clears and refills it, changing the caller's list too, then redraws
 * every row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import java.text.NumberFormat
import java.util.Locale

/** The user's orders: code, date, status and total; a tap reports the order (itemClick). */
class OrdersAdapter(val orders: ArrayList<Order>) : RecyclerView.Adapter<OrdersAdapter.Holder>() {

    val itemClick: MutableLiveData<Order?> = MutableLiveData()

    /** The addresses the profile shows beside the orders (the profile's address item observes them). */
    val addresses: MutableLiveData<List<Address>> = MutableLiveData()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val code: TextView = view.findViewById(R.id.orderCode)
        val status: TextView = view.findViewById(R.id.orderStatus)
        val total: TextView = view.findViewById(R.id.orderTotal)
    }

    fun update(items: List<Order>) {
        orders.clear()
        orders.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))

    override fun getItemCount(): Int = orders.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        // Only the first ten characters of creationDate are shown; a null date shows as empty.
        holder.code.text = holder.itemView.context.getString(R.string.orders_item_code, order.orderId, order.creationDate?.take(10).orEmpty())
        holder.status.text = order.status
        holder.total.text = order.totalValue?.let { NumberFormat.getCurrencyInstance(Locale("es", "CO")).apply { maximumFractionDigits = 0 }.format(it) }.orEmpty()
        // The listener is set anew on every bind, so a recycled row reports the order it shows
        // now, not the one it showed before.
        holder.itemView.setOnClickListener { itemClick.value = order }
    }
}
