/*
 * Shows the saved cards in the orders list's row layout and holder. update replaces the whole list
 * and redraws it. Each row puts the card's name in the code slot and its last digits, through the
 * credit_card_digits string, in the status slot.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** The saved payment cards: franchise and last digits. */
class CreditCardsAdapter : RecyclerView.Adapter<OrdersAdapter.Holder>() {
    val cards = arrayListOf<PaymentsPage.Payment>()

    fun update(items: List<PaymentsPage.Payment>) {
        cards.clear()
        cards.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrdersAdapter.Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false))

    override fun getItemCount(): Int = cards.size

    override fun onBindViewHolder(holder: OrdersAdapter.Holder, position: Int) {
        val card = cards[position]
        holder.code.text = card.name
        holder.status.text = holder.itemView.context.getString(R.string.credit_card_digits, card.lastDigits.orEmpty())
        // Blanked, as a card has no total.
        holder.total.text = ""
    }
}
