package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

/**
 * The categories the favourites are grouped by, each with how many it holds; a tapped one is the
 * selection (tapped again, no selection: all the favourites). items follows the categories shown.
 */
class NewListsSubCategoriesAdapter(var categories: ArrayList<SubCategoryItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val selection = MutableLiveData<SubCategoryItem?>()
    val items = MutableLiveData<List<SubCategoryItem>>()
    val loading = MutableLiveData<Boolean>()

    fun refresh() {
        if (selection.value != null && categories.none { it.path == selection.value?.path }) selection.value = null
        items.value = categories
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = NewListsRowHolder.create(parent)

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as NewListsRowHolder
        val item = categories[position]
        holder.title.text = item.name
        holder.detail.text = item.count.toString()
        holder.action.visibility = View.GONE
        holder.itemView.isSelected = selection.value?.path == item.path
        holder.itemView.setOnClickListener {
            selection.value = if (selection.value?.path == item.path) null else item
            notifyDataSetChanged()
        }
    }
}
