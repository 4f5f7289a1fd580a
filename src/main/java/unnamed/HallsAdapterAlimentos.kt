/*
 * Lists food halls in a RecyclerView. Assigning halls keeps only the visible ones and redraws the
 * whole list. Each row shows a hall's name and passes that hall to the onHall callback when
 * tapped.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.alimentos.Hall

/** The food halls shown (the visible ones of the settings): a tap hands the hall to onHall. */
class HallsAdapterAlimentos(private val onHall: (Hall) -> Unit) : RecyclerView.Adapter<HallsAdapterAlimentos.ViewHolder>() {

    var halls: List<Hall> = emptyList()
        set(value) {
            // Hidden halls are dropped here, so adapter positions count visible halls only.
            field = value.filter { it.visible }
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.hallName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hall_alimentos, parent, false))

    override fun getItemCount() = halls.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val hall = halls[position]
        holder.name.text = hall.name
        // The listener is set on every bind, so a recycled row always reports the hall it now
        // shows.
        holder.itemView.setOnClickListener { onHall(hall) }
    }
}
