package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/**
 * The options offered for a tapped address on the profile's my addresses (edit, delete): items
 * holds the options shown (none: the list is hidden), liveData the position of the one chosen.
 */
class OptionAdapter(private val options: ArrayList<String>) : RecyclerView.Adapter<OptionAdapter.ViewHolder>() {

    val items = MutableLiveData<List<String>>()
    val liveData = MutableLiveData<Int?>()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.textView_myAddressOption)
    }

    /** Offers these options (an empty list hides them). */
    fun update(list: List<String>) {
        options.clear()
        options.addAll(list)
        notifyDataSetChanged()
        items.value = options.toList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_profile_my_address_option, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = options[position]
        holder.itemView.setOnClickListener { liveData.value = position }
    }

    override fun getItemCount() = options.size
}
