/*
 * Each carousel slot is bound to a banner world picked by position modulo the item count. Its
 * image loads with Glide, its title shows only when not blank, and a tap sends its redirect to the
 * listener. Items is a plain field, so the lobby's notifyDataSetChanged after setting it is what
 * redraws the slots.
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
import com.syverio.appcompania.models.lobby.LobbyBannerWorld
import com.syverio.appcompania.models.lobby.LobbyRedirect

/**
 * The banner world carousel. With items it repeats them endlessly (position % size); the lobby
 * starts it in the middle and auto-scrolls forward.
 */
class BannerWorldAdapter(private val listener: Listener) : RecyclerView.Adapter<BannerWorldAdapter.ViewHolder>() {

    interface Listener {
        fun onRedirectTapped(lobbyRedirect: LobbyRedirect)
    }

    val traceTracker = AdapterTraceTracker()

    /** Set by the lobby, which then calls notifyDataSetChanged. */
    var items: List<LobbyBannerWorld> = emptyList()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView_bannerWorld)
        val textView: TextView = view.findViewById(R.id.textView_bannerWorld)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_banner_world, parent, false))

    /**
     * An empty list reports 0 slots, so onBindViewHolder is never called and the modulo below
     * never divides by zero.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 0 else Int.MAX_VALUE

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With 3 items, position 7 shows items[1].
        val item = items[position % items.size]
        Glide.with(holder.imageView).load(item.image).into(holder.imageView)
        val title = item.title
        holder.textView.text = title ?: ""
        holder.textView.visibility = if (title.isNullOrBlank()) View.GONE else View.VISIBLE
        // A banner without a redirect still takes the tap but does nothing.
        holder.itemView.setOnClickListener { item.redirect?.let(listener::onRedirectTapped) }
    }
}
