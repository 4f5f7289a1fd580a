package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.fashion.FilterPlp

/**
 * The product list's chosen filters, one row each; a tap on a row takes that filter off and
 * reports the filters that stay to the listener.
 */
class FilterAdapter(
    private var filters: List<FilterPlp>,
    private val listener: Listener
) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    interface Listener {
        fun onFilterApplied(selectedFilterList: List<FilterPlp>)
    }

    /** The filter group the list shows, when it shows one. */
    var filterName: String? = null

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun updateList(filterList: List<FilterPlp>) {
        filters = filterList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context).apply { setPadding(24, 12, 24, 12) })

    override fun getItemCount() = filters.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filter = filters[position]
        holder.text.text = filter.name
        holder.text.setOnClickListener {
            val remaining = filters.filterIndexed { index, _ -> index != holder.bindingAdapterPosition }
            updateList(remaining)
            listener.onFilterApplied(remaining)
        }
    }
}
