/*
 * Shows one block's tabs as text rows, re-sorting them by position whenever the list is replaced.
 * A tap reports the tab, the block's name and position, and the tapped row to the listener.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyCategoryTab

/** Tabs of one category block; categoryName and categoryPosition identify the block. */
class CategoryTabsAdapter(
    private val listener: Listener,
    private val categoryName: String,
    private val categoryPosition: Int
) : RecyclerView.Adapter<CategoryTabsAdapter.ViewHolder>() {

    interface Listener {
        fun onCategoryTabClicked(lobbyCategoryTab: LobbyCategoryTab, categoryName: String, categoryPosition: Int, productPosition: Int)
    }

    /** Tabs shown, ordered by position. */
    var tabs: List<LobbyCategoryTab> = emptyList()
        set(value) {
            // sortedBy is stable: tabs at positions 3, 1, 2 show as 1, 2, 3, and tabs with equal
            // positions keep their incoming order.
            field = value.sortedBy { it.position }
            // Every row is rebound, since the sorted list may differ anywhere.
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.textView_tab)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_category_tab, parent, false))

    override fun getItemCount(): Int = tabs.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tab = tabs[position]
        holder.textView.text = tab.name
        holder.itemView.setOnClickListener {
            // The row index is read through bindingAdapterPosition when the tap happens, not
            // captured at bind time.
            listener.onCategoryTabClicked(tab, categoryName, categoryPosition, holder.bindingAdapterPosition)
        }
    }
}
