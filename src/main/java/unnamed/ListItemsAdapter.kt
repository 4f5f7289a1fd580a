/*
 * Lists the user's lists as plain TextViews built in code, one per GetList, and reports the tapped
 * row's list through onItemClick. update swaps in a copy of the new lists and redraws every row.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The user's lists in the add-to-list sheet: a row per list; a tap chooses that list. */
class ListItemsAdapter(var items: ArrayList<GetList>) : RecyclerView.Adapter<ListItemsAdapter.Holder>() {

    /**
     * While this is null, taps on rows do nothing.
     */
    var onItemClick: ((GetList) -> Unit)? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val text = TextView(parent.context)
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * setPadding takes pixels, so the spacing changes with screen density.
         */
        text.setPadding(32, 24, 32, 24)
        text.textSize = 16f
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val list = items[position]
        // productsQuantity picks the plural form and, together with the list's name, fills its
        // format arguments.
        holder.text.text = holder.text.context.resources.getQuantityString(
            com.syverio.appcompania.R.plurals.pdp_list_row, list.productsQuantity, list.name, list.productsQuantity
        )
        holder.text.setOnClickListener { onItemClick?.invoke(list) }
    }

    override fun getItemCount(): Int = items.size

    fun update(lists: List<GetList>) {
        // The list is copied, so later changes to the caller's list do not reach the rows.
        items = ArrayList(lists)
        notifyDataSetChanged()
    }
}
