/*
 * Every row uses one text layout. The row at index 0 is drawn bold and has no click handler; every
 * later row is drawn normal and hands its text to onSelect when tapped.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/**
 * The last coupon searches: when there are any, the first item is the list's title (not tappable);
 * a tap on a search gives its text to onSelect.
 */
class LatestSearchesAdapter(private val onSelect: (String) -> Unit) : RecyclerView.Adapter<LatestSearchesAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Assigning a new list redraws every row. Changes made inside the current list without
     * assigning it are not announced.
     */
    var items: MutableList<String> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Only the index decides the type, so whatever text sits first is treated as the title.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) TITLE else SEARCH

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_my_discount_latest_search, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val text = items[position]
        holder.text.text = text
        // Both the style and the handler are set on every bind because holders are reused; a
        // recycled title row would otherwise keep a search's listener, or the reverse.
        if (getItemViewType(position) == TITLE) {
            holder.text.setTypeface(null, Typeface.BOLD)
            holder.text.setOnClickListener(null)
        } else {
            holder.text.setTypeface(null, Typeface.NORMAL)
            holder.text.setOnClickListener { onSelect(text) }
        }
    }

    override fun getItemCount(): Int = items.size

    companion object {
        const val TITLE = 0
        const val SEARCH = 1
    }
}
