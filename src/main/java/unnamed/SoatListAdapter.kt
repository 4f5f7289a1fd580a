/*
 * Shows the saved SOAT consultations in a RecyclerView and also serves as the swipe callback for
 * them. On creation it appends the view model's soatItems to items and attaches its own private
 * adapter. A tap sets onSoatClick to the tapped item, and a swipe sets onDeleteClick to the row's
 * position. The fragment then calls remove to drop that row or restore to redraw the list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.soat.SoatItem
import com.syverio.appcompania.views.soat.fragments.SoatListFragment

/**
 * The saved SOAT consultations shown in [recyclerView]: a tap opens one, a swipe asks whether to
 * delete it (the swipe callback of the list's ItemTouchHelper).
 */
class SoatListAdapter(
    private val fragment: SoatListFragment,
    private val context: Context,
    private val recyclerView: RecyclerView,
    val items: MutableList<SoatItem>
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val plate: TextView = view.findViewById(R.id.textViewSoatPlate)
        val date: TextView = view.findViewById(R.id.textViewSoatDate)
    }

    /**
     * The RecyclerView.Adapter stays private, so only remove and restore notify it about row
     * changes.
     */
    private val adapter = object : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(context).inflate(R.layout.item_soat_consultation, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.plate.text = item.license
            holder.date.text = context.getString(R.string.soat_consulted_on, item.date)
            // The item is looked up at tap time through bindingAdapterPosition, so the row's
            // current entry is sent even after earlier removals shift positions.
            holder.itemView.setOnClickListener { fragment.viewModel.onSoatClick.value = items[holder.bindingAdapterPosition] }
        }
    }

    init {
        items.addAll(fragment.viewModel.soatItems)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    /**
     * The drag flags passed to the constructor are 0 and this returns false, so rows are never
     * reordered, only swiped left or right.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        fragment.viewModel.onDeleteClick.value = viewHolder.bindingAdapterPosition
    }

    /** The consultation at [position] is gone. */
    fun remove(position: Int) {
        // Removing from items and notifying must happen together, or getItemCount and the shown
        // rows fall out of step.
        items.removeAt(position)
        adapter.notifyItemRemoved(position)
    }

    /** The swiped consultation stays: it shows again. */
    fun restore() = adapter.notifyDataSetChanged()
}
