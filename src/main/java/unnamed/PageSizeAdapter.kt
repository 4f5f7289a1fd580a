package unnamed

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/** The loading rows under a product list while a page is asked for (one row per item). */
class PageSizeAdapter(var items: List<Int>) : RecyclerView.Adapter<PageSizeAdapter.ViewHolder>() {

    class ViewHolder(view: ProgressBar) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(ProgressBar(parent.context))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}
}
