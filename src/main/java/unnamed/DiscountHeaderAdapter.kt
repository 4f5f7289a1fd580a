/*
 * Draws the vertical list's header rows from the list given to setHeaders; each call replaces the
 * previous rows and redraws all of them. Each row shows its title, plus the subtitle only when
 * that subtitle has non-blank text, and every position reports the HEADER view type.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountHeaderModel

/** The vertical list's header: the recommended coupons' title and subtitle, or the category's name. */
class DiscountHeaderAdapter : RecyclerView.Adapter<DiscountHeaderAdapter.HeaderViewHolder>() {

    private var headers: List<DiscountHeaderModel> = emptyList()

    fun setHeaders(list: ArrayList<DiscountHeaderModel>) {
        // The caller's ArrayList is kept as given, not copied, so later edits to it appear only on
        // the next redraw.
        headers = list
        notifyDataSetChanged()
    }

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.textViewHeaderTitle)
        val subtitle: TextView = view.findViewById(R.id.textViewHeaderSubtitle)
    }

    override fun getItemCount(): Int = headers.size

    override fun getItemViewType(position: Int): Int = HEADER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_my_discount_header, parent, false))

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        val header = headers[position]
        holder.title.text = header.title
        holder.subtitle.text = header.subtitle
        // Visibility is set both ways because holders are reused; a row first bound with a
        // subtitle would otherwise keep the space after being rebound with a blank one.
        holder.subtitle.visibility = if (header.subtitle.isBlank()) View.GONE else View.VISIBLE
    }

    companion object {
        /** A view type of its own, apart from the coupon cards' (the list's adapters share them). */
        const val HEADER = 40
    }
}
