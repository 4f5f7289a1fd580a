/*
 * Shows each banner as a fashion tile, with its editor title as text and its image loaded by
 * Glide. A tap passes the banner's redirect to BannersListener. The secondary constructor adapts a
 * BannerClickListener into that interface, so both kinds of caller share one binding path.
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
import com.syverio.appcompania.models.fashion.FashionParametrizationBanners
import com.syverio.appcompania.models.fashion.FashionParametrizationRedirect

/** The fashion home's banners (FashionHomeFragment imports it as BannersAdapter); a tap follows its redirect. */
class FashionBannersAdapter(
    var items: List<FashionParametrizationBanners>,
    private val listener: BannersListener
) : RecyclerView.Adapter<FashionBannersAdapter.ViewHolder>() {

    /** The brand home's listener (BannerAdapter). */
    constructor(items: List<FashionParametrizationBanners>, listener: BannerListeners.BannerClickListener) :
        this(items, object : BannersListener {
            // Forwards the redirect and position unchanged, so BannerClickListener callers get the
            // same arguments as BannersListener ones.
            override fun onBannerClicked(fashionParametrizationRedirect: FashionParametrizationRedirect, position: Int) =
                listener.onBannerClick(fashionParametrizationRedirect, position)
        })

    interface BannersListener {
        fun onBannerClicked(fashionParametrizationRedirect: FashionParametrizationRedirect, position: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fashionTileImage)
        val name: TextView = view.findViewById(R.id.fashionTileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fashion_tile, parent, false))

    /**
     * Reads items on each call, so assigning a new list does not redraw the rows by itself;
     * whoever assigns it must also notify the adapter.
     */
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = items[position]
        holder.name.text = banner.__editorItemTitle
        Glide.with(holder.image).load(banner.image).into(holder.image)
        // A banner whose redirect is null still gets a click listener but ignores taps. The
        // position is read at tap time through bindingAdapterPosition, so it gives the row's
        // current place rather than the one it was bound at.
        holder.itemView.setOnClickListener {
            banner.redirect?.let { listener.onBannerClicked(it, holder.bindingAdapterPosition) }
        }
    }
}
