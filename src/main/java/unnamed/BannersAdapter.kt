package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyRedirect

/**
 * The lobby's banner carousel. With banners it repeats them endlessly (position % size), so the
 * auto scroll can keep moving forward.
 */
class BannersAdapter(private val listener: Listener) : RecyclerView.Adapter<BannersAdapter.ViewHolder>() {

    interface Listener {
        fun onBannerClicked(lobbyRedirect: LobbyRedirect)
    }

    val traceTracker = AdapterTraceTracker()

    /** Each banner is the redirect it opens, with its image in bannerImage. */
    var items: List<LobbyRedirect> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
            if (value.isNotEmpty()) traceTracker.finish()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView_banner)
    }

    /** The banner shown at an adapter position. */
    fun bannerAt(position: Int): LobbyRedirect? =
        if (items.isEmpty() || position < 0) null else items[position % items.size]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_banner, parent, false))

    override fun getItemCount(): Int = when (items.size) {
        0 -> 0
        1 -> 1
        else -> Int.MAX_VALUE
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = bannerAt(position) ?: return
        Glide.with(holder.imageView).load(banner.bannerImage).into(holder.imageView)
        holder.imageView.contentDescription = banner.editorItemTitle ?: banner.nameToShow
        holder.itemView.setOnClickListener { listener.onBannerClicked(banner) }
    }
}
