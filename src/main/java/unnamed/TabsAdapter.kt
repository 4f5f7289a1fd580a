/*
 * Shows each fashion tab as one row, with its name in bold when the row's position equals
 * selectedPosition and normal otherwise. A click passes the tab and its current adapter position
 * to the TabsListener. The adapter never changes selectedPosition itself, so the caller sets it
 * and rebinds the rows, and also notifies after replacing items.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FashionParametrizationTabs

/** The fashion home's tabs (Mujer, Hombre…); the selected one is in bold. */
class TabsAdapter(
    var items: List<FashionParametrizationTabs>,
    private val listener: TabsListener
) : RecyclerView.Adapter<TabsAdapter.ViewHolder>() {

    interface TabsListener {
        fun tabSelected(fashionParametrizationTabs: FashionParametrizationTabs, position: Int)
    }

    /**
     * Only read while binding, so changing it has no effect until the old and new bold rows are
     * bound again, e.g. by notifyItemChanged on both.
     */
    var selectedPosition = 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.fashionTabName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fashion_tab, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tab = items[position]
        holder.name.text = tab.name
        holder.name.setTypeface(null, if (position == selectedPosition) Typeface.BOLD else Typeface.NORMAL)
        // The position is read when the click happens, not taken from the bind, so it stays right
        // after rows move; it is -1 (RecyclerView.NO_POSITION) if the holder is no longer bound.
        holder.itemView.setOnClickListener { listener.tabSelected(tab, holder.bindingAdapterPosition) }
    }
}
