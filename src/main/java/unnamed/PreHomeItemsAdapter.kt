/*
 * Binds pairs of title and image URL into item_pre_home rows and loads the images with Glide.
 * Setting items replaces the whole list and redraws every row. The click callback gets only the
 * row's adapter position, so the caller must map it back onto the list it set.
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

/** The pre-home's lists (banners, departments): each item a title and its image; a tap reports its position. */
class PreHomeItemsAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<PreHomeItemsAdapter.ViewHolder>() {

    /** Title and image URL of each item. */
    var items: List<Pair<String, String?>> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.preHomeItemTitle)
        val image: ImageView = view.findViewById(R.id.preHomeItemImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pre_home, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val (title, image) = items[position]
        holder.title.text = title
        // Clearing when there is no URL keeps a recycled row from showing the image of the item it
        // held before.
        if (!image.isNullOrEmpty()) Glide.with(holder.image).load(image).into(holder.image)
        else Glide.with(holder.image).clear(holder.image)
        // The position is read when tapped, not when bound, so it follows rows that moved. It can
        // be NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }
}
