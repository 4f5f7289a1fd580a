/*
 * Shows each chosen filter as a padded text chip ending in "✕". Tapping a chip gives the listener
 * the chosen list without that chip's entry. The adapter keeps its own copy of the list, which
 * only updateList replaces. Removal goes by position, not equality, so two equal filters are taken
 * out one at a time.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.fashion.FilterPlp

/** The chips of the filters chosen over a list: a tap on one takes it out (the list is searched again). */
class PlpSelectedFilterListAdapter(
    selectedFilters: List<FilterPlp>,
    private val listener: Listener,
    private val paddingDp: Int
) : RecyclerView.Adapter<PlpSelectedFilterListAdapter.ViewHolder>() {

    interface Listener {
        fun onFiltersSelected(selectedFilterList: List<FilterPlp>)
    }

    /**
     * A copy, so later changes to the caller's list show only after updateList.
     */
    private var filters: List<FilterPlp> = selectedFilters.toList()

    class ViewHolder(val chip: TextView) : RecyclerView.ViewHolder(chip)

    fun updateList(selectedFilters: List<FilterPlp>) {
        filters = selectedFilters.toList()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // paddingDp is turned into pixels with the screen density and then truncated: 8 dp at
        // density 2.75 gives 22 px.
        val padding = (paddingDp * parent.resources.displayMetrics.density).toInt()
        return ViewHolder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    override fun getItemCount(): Int = filters.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = filters[position]
        // Shows the chosen value's name, or the filter's own name when it has no value.
        holder.chip.text = "${filter.values?.name ?: filter.name} ✕"
        // The position is read at tap time. If it is NO_POSITION (-1), no index matches and the
        // whole list is passed on unchanged.
        holder.chip.setOnClickListener { listener.onFiltersSelected(filters.filterIndexed { i, _ -> i != holder.bindingAdapterPosition }) }
    }
}
