/*
 * Keeps the functionality options of a service panel filtered and sorted, inflates
 * item_lobby_service_option for each one and reports taps through Listener. Every assignment to
 * items replaces the whole list and redraws all rows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyFunctionalityOption

/** Grid of a service's functionality options (wallet or store services panel). */
class LobbyServicesAdapter(private val listener: Listener) :
    RecyclerView.Adapter<LobbyServicesAdapter.ViewHolder>() {

    interface Listener {
        fun onFunctionalityClicked(lobbyFunctionalityOption: LobbyFunctionalityOption)
    }

    /** Options shown, ordered by position; hidden ones are left out. */
    var items: List<LobbyFunctionalityOption> = emptyList()
        set(value) {
            // An option is left out only when visible is explicitly false, so null counts as
            // shown; for example, positions 3, 1 and 2 with the last one hidden give [1, 3].
            field = value.filter { it.visible != false }.sortedBy { it.position }
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView_option)
        val textView: TextView = view.findViewById(R.id.textView_option)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_service_option, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = items[position]
        holder.textView.text = option.name
        val image = option.image
        // A blank or missing image clears the drawable, so a recycled holder does not keep the
        // previous option's picture.
        if (!image.isNullOrBlank()) {
            Glide.with(holder.imageView).load(image).into(holder.imageView)
        } else {
            holder.imageView.setImageDrawable(null)
        }
        // The listener is set again on every bind, so a recycled holder reports the option it now
        // shows.
        holder.itemView.setOnClickListener { listener.onFunctionalityClicked(option) }
    }
}
