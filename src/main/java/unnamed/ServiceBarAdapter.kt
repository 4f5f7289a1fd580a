/*
 * Shows the lobby's services as a RecyclerView bar and tracks at most one selected position.
 * Setting services drops the hidden ones and clears the selection. Binding draws each row's name,
 * image, orders badge and highlight, and a tap reports the service and its current position to the
 * Listener. selectService, also called by ServiceScrollRunnable, toggles or moves the selection
 * through setItemSelected, so only the affected rows are redrawn.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyService

/**
 * The lobby's service bar: one entry per visible service, the selected one highlighted. An entry
 * with position -1 opens all services.
 */
class ServiceBarAdapter(private val listener: Listener) : RecyclerView.Adapter<ServiceBarAdapter.ViewHolder>() {

    interface Listener {
        fun onServiceClicked(
            lobbyService: LobbyService,
            lobbyServiceList: List<LobbyService>,
            viewHolder: ViewHolder,
            position: Int
        )
    }

    val traceTracker = AdapterTraceTracker()

    /** Services shown, in order; setting them clears the selection. */
    var services: List<LobbyService> = emptyList()
        set(value) {
            // A null visible counts as shown; only an explicit false hides a service.
            field = value.filter { it.visible != false }
            // Positions from the old list mean nothing in the new one, so the selection is cleared
            // before the full redraw.
            selectedPosition = RecyclerView.NO_POSITION
            notifyDataSetChanged()
            // finish is called only when the new list is non-empty; setting an empty list skips
            // it.
            if (field.isNotEmpty()) traceTracker.finish()
        }

    var selectedPosition: Int = RecyclerView.NO_POSITION
        private set

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView_service)
        val textView: TextView = view.findViewById(R.id.textView_service)
        val ordersBadge: View = view.findViewById(R.id.view_ordersBadge)

        fun setSelected(selected: Boolean) {
            // Color 0 is fully transparent, so an unselected row shows the background behind it.
            itemView.setBackgroundColor(
                if (selected) ContextCompat.getColor(itemView.context, R.color.lobby_service_selected) else 0
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_service_bar, parent, false))

    override fun getItemCount(): Int = services.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val service = services[position]
        holder.textView.text = service.name ?: ""
        val image = service.image
        // Clearing the drawable when there is no image keeps a recycled holder from showing the
        // previous service's picture.
        if (!image.isNullOrBlank()) {
            Glide.with(holder.imageView).load(image).into(holder.imageView)
        } else {
            holder.imageView.setImageDrawable(null)
        }
        holder.ordersBadge.visibility = if (service.hasOrders == true) View.VISIBLE else View.GONE
        holder.setSelected(position == selectedPosition)
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, not at bind time, because items can move
            // after binding; a holder without a position (NO_POSITION) ignores the tap.
            val current = holder.bindingAdapterPosition
            if (current != RecyclerView.NO_POSITION) {
                listener.onServiceClicked(services[current], services, holder, current)
            }
        }
    }

    /**
     * Selects lobbyService, or deselects it when it is already selected (a second tap closes its
     * details). viewHolder, when given, is highlighted at once.
     */
    fun selectService(lobbyService: LobbyService, viewHolder: ViewHolder?) {
        val position = services.indexOf(lobbyService)
        if (position == -1) return
        // Example: with service 2 selected, tapping 2 deselects it; tapping 4 instead clears 2 and
        // then selects 4.
        if (position == selectedPosition) {
            setItemSelected(position, false)
        } else {
            // When nothing is selected this is NO_POSITION (-1), which setItemSelected ignores.
            setItemSelected(selectedPosition, false)
            setItemSelected(position, true)
            // The given holder is highlighted at once instead of waiting for the rebind that
            // notifyItemChanged schedules.
            viewHolder?.setSelected(true)
        }
    }

    /** Marks position as selected or not; an invalid position is ignored. */
    fun setItemSelected(position: Int, selected: Boolean) {
        if (position !in services.indices) return
        if (selected) {
            selectedPosition = position
        } else if (selectedPosition == position) {
            selectedPosition = RecyclerView.NO_POSITION
        }
        notifyItemChanged(position)
    }
}
