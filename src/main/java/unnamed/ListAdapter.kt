package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/**
 * The user's shopping lists: one row per list with its name and product count. A tap on a row
 * selects the list (selectedListEvent, its position); its options button asks for the list's
 * actions (actionEvent), which end in renameEvent or deleteEvent.
 */
class ListAdapter(var items: MutableList<GetList>) : RecyclerView.Adapter<ListAdapter.ListViewHolder>() {

    val selectedListEvent = MutableLiveData<Int?>()
    val actionEvent = MutableLiveData<Event<Int>>()
    val renameEvent = MutableLiveData<Event<Pair<GetList, Int>>>()
    val deleteEvent = MutableLiveData<Event<Pair<GetList, Int>>>()

    class ListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textView_listName)
        val quantity: TextView = view.findViewById(R.id.textView_listQuantity)
        val options: ImageButton = view.findViewById(R.id.button_listOptions)
    }

    fun refresh() = notifyDataSetChanged()

    /** The list at position is to be renamed (0) or deleted (1). */
    fun onAction(position: Int, action: Int) {
        val list = items.getOrNull(position) ?: return
        if (action == 0) renameEvent.value = Event(Pair(list, position)) else deleteEvent.value = Event(Pair(list, position))
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListViewHolder =
        ListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_list, parent, false))

    override fun onBindViewHolder(holder: ListViewHolder, position: Int) {
        val list = items[position]
        holder.name.text = list.name
        holder.quantity.text = holder.itemView.resources.getQuantityString(R.plurals.lists_products_quantity, list.productsQuantity, list.productsQuantity)
        holder.itemView.setOnClickListener {
            holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { selectedListEvent.value = it }
        }
        holder.options.setOnClickListener {
            holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { actionEvent.value = Event(it) }
        }
    }
}
