/*
 * Shows a list of image URLs as pages, one ImageView per position, which Glide fills from the URL
 * at that index. Nothing here tells the RecyclerView when the list changes.
 */
package unnamed

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

/** The images of the chosen variant, one a page of the product page's gallery. */
class ProductImageAdapter(val urls: List<String>) : RecyclerView.Adapter<ProductImageAdapter.Holder>() {

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun getItemCount(): Int = urls.size

    /**
     * Views are built in code, not inflated. MATCH_PARENT in both directions makes each image fill
     * its page, and FIT_CENTER with adjustViewBounds keeps the image's aspect ratio.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.FIT_CENTER
        adjustViewBounds = true
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The URL also serves as the accessibility description.
        holder.image.contentDescription = urls[position]
        Glide.with(holder.image).load(urls[position]).into(holder.image)
    }
}
