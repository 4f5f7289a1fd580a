/*
 * Each element of promises is one row. The holder builds a horizontal LinearLayout of three
 * TextViews, and binding fills child i with the label, value and image of promise i.
 */
package unnamed

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.myshopping.PdpPromises

/** A product's promises, three a row: each its icon above its title and text. */
class PromiseAdapter(val promises: List<PdpPromises>) : RecyclerView.Adapter<PromiseAdapter.Holder>() {

    class Holder(val row: LinearLayout) : RecyclerView.ViewHolder(row)

    override fun getItemCount(): Int = promises.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LinearLayout(parent.context).apply {
        // A width of 0 with weight 1 gives each of the three views an equal third of the row.
        repeat(3) { addView(TextView(context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = promises[position]
        listOf(Triple(row.label1, row.value1, row.image1), Triple(row.label2, row.value2, row.image2), Triple(row.label3, row.value3, row.image3))
            .forEachIndexed { i, (label, value, image) ->
                val text = holder.row.getChildAt(i) as TextView
                // If label A and value B are both present, the text is "A\nB". If only A is
                // present, the text is "A". If both are null or empty, the text is "" and the slot
                // stays as an empty third.
                text.text = listOfNotNull(label, value).filter { it.isNotEmpty() }.joinToString("\n")
                // The icon goes in the top position. A null image becomes 0, which removes any
                // icon left from an earlier bind of this holder.
                text.setCompoundDrawablesWithIntrinsicBounds(0, image ?: 0, 0, 0)
            }
    }
}
