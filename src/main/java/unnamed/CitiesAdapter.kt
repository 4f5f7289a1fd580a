/*
 * Keeps two lists: cities as set, and citiesFiltered, which the rows and the item count read.
 * Setting cities resets citiesFiltered to it. The filter replaces citiesFiltered with its result
 * and then redraws every row.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/**
 * The wallet's cities list: shows citiesFiltered (the list set, narrowed by the filter to the
 * cities whose name holds the typed text, ignoring case); a tapped city goes to the listener.
 */
class CitiesAdapter(
    cities: List<String>,
    private val listener: CityListActions.Listener
) : RecyclerView.Adapter<CitiesAdapter.CityViewHolder>(), Filterable {

    var cities: List<String> = cities
        set(value) {
            field = value
            citiesFiltered = value
        }
    /**
     * Starts as the constructor's list, so every city shows before any filter runs.
     */
    var citiesFiltered: List<String> = cities

    class CityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txtCityName)
    }

    fun notifyDataChanged() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_city, parent, false))

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val city = citiesFiltered[position]
        holder.name.text = city
        // The name is captured at bind time and passed to the listener as it is.
        holder.itemView.setOnClickListener { listener.onCitySelected(city) }
    }

    override fun getItemCount(): Int = citiesFiltered.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val text = constraint?.toString()?.trim().orEmpty()
            // The search runs over citiesFiltered, not cities: typing "me" after "ca" searches
            // only the cities that matched "ca". Null or blank text keeps the list currently
            // shown.
            val found = if (text.isEmpty()) citiesFiltered else citiesFiltered.filter { it.contains(text, ignoreCase = true) }
            return FilterResults().apply { values = found; count = found.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A null result, or one that is not a list, shows no cities.
            citiesFiltered = (results?.values as? List<String>).orEmpty()
            notifyDataSetChanged()
        }
    }
}
