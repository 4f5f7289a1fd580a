/*
 * Lists highlights by name and forwards a tapped row to the listener; items and listener are plain
 * mutable fields, set by the secondary constructor or directly.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.alimentos.Highlight

/** The food home's highlights (items, set by the view model; i() redraws them). */
open class HighlightAdapter() : RecyclerView.Adapter<HighlightAdapter.ViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter, so the caller must redraw the rows.
     */
    var items: List<Highlight> = emptyList()

    /** Where a tapped highlight goes (the food home). */
    var listener: HighlightsBinder.OnHighlightClickListener? = null

    constructor(items: ArrayList<Highlight>, listener: HighlightsBinder.OnHighlightClickListener) : this() {
        // The given list is kept as the same object, so later changes to it show at the next
        // redraw.
        this.items = items
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.hallName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hall_alimentos, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        // The item is captured at bind time; with no listener, a tap does nothing.
        holder.itemView.setOnClickListener { listener?.onHighlightClick(item) }
    }
}
