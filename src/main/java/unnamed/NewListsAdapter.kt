/*
 * Each GetList becomes a shared NewListsRowHolder row with its name, pluralised product count and
 * a delete button; update swaps the whole list and redraws every row, and onDelete does the
 * deleting, given the list and its position.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** The user's wish lists on the favourites screen, each with how many products and a delete button. */
class NewListsAdapter(
    var lists: List<GetList>,
    private val onDelete: (GetList, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun update(lists: List<GetList>) {
        this.lists = lists
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = NewListsRowHolder.create(parent)

    override fun getItemCount() = lists.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as NewListsRowHolder
        val list = lists[position]
        val context = holder.itemView.context
        holder.title.text = list.name
        holder.detail.text = context.resources.getQuantityString(R.plurals.lists_products_quantity, list.productsQuantity, list.productsQuantity)
        holder.action.text = context.getString(R.string.deliverymethods_delete_address)
        // The position is read at click time, so it follows rows that moved since binding.
        holder.action.setOnClickListener { onDelete(list, holder.bindingAdapterPosition) }
    }
}
