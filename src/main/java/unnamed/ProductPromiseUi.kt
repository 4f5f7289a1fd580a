/*
 * Shows each promise in a plain TextView built in code. The text is the promise's title, or an
 * empty string when the title is null. The adapter reads the list by position and never changes
 * it.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A product's benefits (promises), shown as their titles, columns a row. */
class ProductPromiseUi(val promises: List<ProductPromise>, val columns: Int) : RecyclerView.Adapter<ProductPromiseUi.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount(): Int = promises.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = promises[position].title.orEmpty()
    }
}
