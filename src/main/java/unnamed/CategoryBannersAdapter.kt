/*
 * Shows one lobby block's banners as images loaded by Glide, and reports a tap with the banner,
 * the block's title and position, and the banner's own position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyCategoryBanner

/** Banners of one category block; category and categoryPosition identify the block. */
class CategoryBannersAdapter(
    private val listener: Listener,
    private val category: String,
    private val categoryPosition: Int
) : RecyclerView.Adapter<CategoryBannersAdapter.ViewHolder>() {

    interface Listener {
        fun onCategoryBannerClicked(lobbyCategoryBanner: LobbyCategoryBanner, category: String, categoryPosition: Int, productPosition: Int)
    }

    /** Banners shown, ordered by position; hidden ones are left out. */
    var banners: List<LobbyCategoryBanner> = emptyList()
        set(value) {
            // Unlike the block list, only banners whose visible flag is true stay; banners with
            // equal positions keep their incoming order.
            field = value.filter { it.visible }.sortedBy { it.position }
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView_categoryBanner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_category_banner, parent, false))

    override fun getItemCount(): Int = banners.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = banners[position]
        // Glide.with(view) ties the load to that view, and loading into the same view again when
        // the holder is recycled replaces its earlier request.
        Glide.with(holder.imageView).load(banner.image).into(holder.imageView)
        holder.imageView.contentDescription = banner.__editorItemTitle
        holder.itemView.setOnClickListener {
            // productPosition is read when the banner is tapped and counts within the filtered,
            // sorted banners; the second visible banner, for example, reports 1.
            listener.onCategoryBannerClicked(banner, category, categoryPosition, holder.bindingAdapterPosition)
        }
    }
}
