/*
 * Shows one text row per category and marks the row at selectedPosition as selected. A tap moves
 * the selection and publishes the new position.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.myshopping.PlpCategoriesItem

/**
 * The strip of a department's categories above a product list ("Todas" first); a tap selects one
 * and reports its position in categorySelected.
 */
class PlpCategoriesAdapter(private val categories: List<PlpCategoriesItem>) :
    RecyclerView.Adapter<PlpCategoriesAdapter.ViewHolder>() {

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Starts at 0, so the first category is marked before any tap.
     */
    var selectedPosition = 0
    val categorySelected = MutableLiveData<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(TextView(parent.context).apply { setPadding(24, 12, 24, 12) })

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = categories[position].categoryName
        holder.text.isSelected = position == selectedPosition
        holder.text.setOnClickListener {
            val previous = selectedPosition
            // The position is read at tap time, because the position passed to onBindViewHolder
            // can be stale after rows move.
            selectedPosition = holder.bindingAdapterPosition
            // Both rows are redrawn so the old one loses its mark and the new one gains it.
            // Tapping the already selected row redraws it twice and still publishes its position.
            notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            categorySelected.value = selectedPosition
        }
    }
}
