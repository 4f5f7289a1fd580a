/*
 * Holds a product list's head rows in items and draws each one from a PlpHeaderItem. When a row
 * view is created, it is wrapped in a HeaderBinding and its two buttons get listeners that post
 * "filter" or "orderBy" into events. PlpDataObserver takes each of these once through
 * getContentIfNotHandled. Replacing items redraws every row. The count line stays hidden until an
 * item's visibilityHeaderResult is set, as onPageResult does after a page arrives.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.plp.PlpHeaderItem

/**
 * The head row of a product list: its title, how many products it found, the sort in use and the
 * "Filtrar" and "Ordenar" buttons (their taps come out of events as "filter" and "orderBy"), the
 * chosen filters and the filters' empty state.
 */
class PlpHeaderAdapter : RecyclerView.Adapter<PlpHeaderAdapter.ViewHolder>() {

    /** The views of the head row, once it is shown. */
    class HeaderBinding(val root: View) {
        class EmptyFilterState(val container: View)

        val title: TextView = root.findViewById(R.id.plpHeaderTitle)
        val quantity: TextView = root.findViewById(R.id.plpHeaderQuantity)
        val orderByText: TextView = root.findViewById(R.id.plpHeaderOrderBy)
        val filterButton: TextView = root.findViewById(R.id.plpFilterButton)
        val orderByButton: TextView = root.findViewById(R.id.plpOrderByButton)
        val filterOptions: View = root.findViewById(R.id.plpFilterOptions)
        val categoryFilterIndicator: View = root.findViewById(R.id.plpCategoryFilterIndicator)
        val selectedFiltersView: View = root.findViewById(R.id.plpSelectedFiltersView)
        val filtersRecycler: RecyclerView = root.findViewById(R.id.plpFiltersRecycler)
        /**
         * The empty filter state's container must also be present in item_plp_header.
         */
        val emptyFilterState = EmptyFilterState(root.findViewById(R.id.plpEmptyFilterState))
    }

    class ViewHolder(val binding: HeaderBinding) : RecyclerView.ViewHolder(binding.root)

    var items: List<PlpHeaderItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Holds the views of the most recently created row, and is null until the first row is
     * created.
     */
    var binding: HeaderBinding? = null
    var isFilterEnabled = true
    val events = MutableLiveData<Event<String>>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val headerBinding = HeaderBinding(LayoutInflater.from(parent.context).inflate(R.layout.item_plp_header, parent, false))
        binding = headerBinding
        // Listeners are set once per created row view, not on each bind. Each tap posts a fresh
        // Event, so it is handled only once.
        headerBinding.filterButton.setOnClickListener { events.value = Event("filter") }
        headerBinding.orderByButton.setOnClickListener { events.value = Event("orderBy") }
        return ViewHolder(headerBinding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        holder.binding.title.text = item.title
        holder.binding.quantity.text = context.getString(R.string.plp_products_found, item.quantity)
        holder.binding.quantity.visibility = if (item.visibilityHeaderResult) View.VISIBLE else View.GONE
        holder.binding.orderByText.text = item.orderBy
        // isFilterEnabled is read only here, so a change takes effect on the row's next bind.
        holder.binding.filterButton.visibility = if (isFilterEnabled) View.VISIBLE else View.GONE
    }
}
