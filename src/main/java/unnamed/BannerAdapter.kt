/*
 * Shows each banner as a padded text view. The text is its title, or editorItemTitle, or an empty
 * string. Setting banners redraws the whole list, and a tap reports the banner to the listener.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.home.BannerItem

/** A row of banners (their titles); a tapped one goes to the listener with its position. */
class BannerAdapter(banners: List<BannerItem>, private val listener: OnBannerClickListener) :
    RecyclerView.Adapter<BannerAdapter.ViewHolder>() {

    interface OnBannerClickListener {
        fun onBannerClick(item: BannerItem, position: Int)
    }

    var banners: List<BannerItem> = banners
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * These are 24 raw pixels on each side, not density-scaled.
         */
        setPadding(24, 24, 24, 24)
    })

    override fun getItemCount() = banners.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = banners[position]
        holder.text.text = item.title ?: item.editorItemTitle ?: ""
        // The position is read when the tap happens, not when the row was bound, so it stays
        // correct after the list changes. It can be NO_POSITION (-1) while the holder is being
        // removed.
        holder.text.setOnClickListener { listener.onBannerClick(item, holder.bindingAdapterPosition) }
    }
}
