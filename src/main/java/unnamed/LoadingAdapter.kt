/*
 * Supplies zero or one spinner row, its count tied to isLoading, and reports each change as an
 * insert or a removal at position 0.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** A single "loading" row shown at the end of a list while more of it is requested. */
class LoadingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var isLoading = false
        set(value) {
            // Only a real change notifies, since a repeated insert or removal would put
            // RecyclerView's row count out of step with getItemCount.
            if (field != value) {
                field = value
                if (value) notifyItemInserted(0) else notifyItemRemoved(0)
            }
        }

    override fun getItemCount(): Int = if (isLoading) 1 else 0
    override fun getItemViewType(position: Int): Int = VIEW_TYPE
    /**
     * The row is pure layout, so binding does nothing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_my_discount_loading, parent, false)) {}
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit

    companion object {
        const val VIEW_TYPE = 99
    }
}
