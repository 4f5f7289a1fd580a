/*
 * Shows each applied filter as a chip labelled with its alias when the alias has non-blank text,
 * and with its name otherwise. A tap hands that chip's filter to onRemove, and the adapter leaves
 * its list unchanged. The chip goes away only once the caller assigns a new filters list, which
 * redraws every chip.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountFilterApplied

/** The filters applied to a coupons' list, one chip each; a tap on a chip takes its filter off. */
class DiscountFilterAppliedAdapter(private val onRemove: (DiscountFilterApplied) -> Unit) :
    RecyclerView.Adapter<DiscountFilterAppliedAdapter.FilterViewHolder>() {

    var filters: List<DiscountFilterApplied> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class FilterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textViewFilterName)
    }

    override fun getItemCount(): Int = filters.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_my_discount_filter_applied, parent, false))

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filter = filters[position]
        // An alias of null or "  " falls through to filterName; an alias of "Promo" is shown as
        // is.
        holder.name.text = filter.filterAlias?.takeIf { it.isNotBlank() } ?: filter.filterName
        holder.itemView.setOnClickListener { onRemove(filter) }
    }
}
