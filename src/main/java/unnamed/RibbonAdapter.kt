package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.myshopping.plp.PlpHeaderItem

/** The notice rows above a product list (the under-age liquor notice when it applies). */
class RibbonAdapter(var items: List<PlpHeaderItem>) : RecyclerView.Adapter<RibbonAdapter.ViewHolder>() {

    class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = items[position].message
    }
}
