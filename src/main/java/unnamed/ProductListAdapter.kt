/*
 * Lists checked products as one line of text each, built from the productList of each entry. items
 * is a var, so a caller can swap the list, but it must then notify the adapter itself.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.lists.ProductCheckedLists

/** The checked products of the price checker's temporary list: name, units and price each. */
class ProductListAdapter(var items: List<ProductCheckedLists> = emptyList()) :
    RecyclerView.Adapter<ProductListAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = items[position].productList
        // The first $ of "$${" is a literal sign before the interpolated price. For example, title
        // Rice, amount 2 and price 3500 give "Rice x2  $3500".
        holder.text.text = "${product.productTitle} x${product.amount}  $${product.price}"
    }
}
