/*
 * Shows items.size plain grey rows of a fixed height; the values in items are never read.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** Grey placeholder rows (one per item) shown while the frequent products load. */
class PlaceholderAdapter(var items: List<Int>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This is 48 dp in pixels, truncated; at density 2.75 it is 132 px.
        val size = (48 * parent.resources.displayMetrics.density).toInt()
        return object : RecyclerView.ViewHolder(View(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            setBackgroundColor(0xFFEEEEEE.toInt())
        }) {}
    }

    override fun getItemCount() = items.size

    /**
     * Every row looks the same, so there is nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
