/*
 * Lists the product page's information entries as plain TextViews, using each entry's type as its
 * view type. Headers get larger text and descriptions show only their content. Other types join
 * title and content with a space. Any entry can carry an icon on its left.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.fashion.FashionPdpProductInformation

/**
 * The product page's information rows: section headers (type 0), promises (1), specification rows
 * (2) and the description (3), each as its title and text.
 */
class ProductDetailInfo(val items: ArrayList<FashionPdpProductInformation>, val productId: String?) :
    RecyclerView.Adapter<ProductDetailInfo.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        // Only headers (type 0) get 16sp text; the others keep the default size.
        if (viewType == 0) textSize = 16f
        // These paddings are raw pixels, not dp.
        setPadding(0, 8, 0, 8)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val value = item.value
        holder.text.text = when (item.type) {
            0 -> item.name
            3 -> value?.content.orEmpty()
            else -> listOfNotNull(value?.tittle, value?.content).joinToString(" ")
        }
        // An icon of 0 removes the drawable a recycled view may still hold.
        holder.text.setCompoundDrawablesWithIntrinsicBounds(value?.icon ?: 0, 0, 0, 0)
    }
}
