/*
 * Draws the single summary row under the list screen's products. It keeps no data of its own: on
 * each bind it reads selectedCount and totalPrice straight from ListDetailViewModel, so the
 * screen's observers redraw it with notifyItemChanged(0).
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.lists.ListDetailViewModel

/** The list screen's footer row: how many products and units are selected. */
class ListDetailFooterAdapter(private val model: ListDetailViewModel) : RecyclerView.Adapter<ListDetailFooterAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val summary: TextView = view.findViewById(R.id.textView_listDetailSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_detail_footer, parent, false))

    /**
     * If either value is still unset it shows as 0, so before the first load the row reads as
     * nothing selected.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.summary.text = holder.itemView.context.getString(R.string.list_detail_selected,
            model.selectedCount.value ?: 0, model.totalPrice.value ?: 0)
    }

    override fun getItemCount() = 1
}
