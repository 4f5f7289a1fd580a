/*
 * Draws the list screen's single header row from ListDetailViewModel's current values and hands a
 * check of the select-all box to model.selectAll. Observers redraw it with notifyItemChanged(0)
 * when the name or the selection changes.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.lists.ListDetailViewModel

/** The list screen's header row: the list's name and "select all". */
class ListDetailHeaderAdapter(private val model: ListDetailViewModel) : RecyclerView.Adapter<ListDetailHeaderAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.textView_listDetailName)
        val selectAll: CheckBox = view.findViewById(R.id.checkBox_listDetailSelectAll)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_detail_header, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = model.listName.value.orEmpty()
        // The old listener comes off first, because setting isChecked on a recycled holder would
        // otherwise call selectAll from the bind itself.
        holder.selectAll.setOnCheckedChangeListener(null)
        holder.selectAll.isChecked = model.isSelectAll.value == true
        // With no products loaded, the box cannot be touched.
        holder.selectAll.isEnabled = model.productDetailList.isNotEmpty()
        // Only a check calls selectAll; unchecking the box asks nothing of the model.
        holder.selectAll.setOnCheckedChangeListener { _, checked -> if (checked) model.selectAll() }
    }

    override fun getItemCount() = 1
}
