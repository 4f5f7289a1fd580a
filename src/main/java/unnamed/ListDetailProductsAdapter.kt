/*
 * Shows the products given by setItems, one row each, and sends every change of a row's box to
 * ListDetailViewModel.toggleSelection for that product. The model owns the selection: on bind the
 * box only mirrors product.selected. Rows change on screen once the caller redraws them, as
 * ListDetailRows.refresh does.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lists.ProductDetailLists
import com.syverio.appcompania.viewmodels.lists.ListDetailViewModel

/** The list's products, each with its price, units and a box that selects it for the cart. */
class ListDetailProductsAdapter(private val model: ListDetailViewModel) : RecyclerView.Adapter<ListDetailProductsAdapter.Holder>() {

    var items: List<ProductDetailLists> = emptyList()
        private set

    /**
     * Replaces the rows without notifying RecyclerView, so the caller must redraw.
     */
    fun setItems(list: List<ProductDetailLists>) {
        items = list
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val select: CheckBox = view.findViewById(R.id.checkBox_listDetailProduct)
        val title: TextView = view.findViewById(R.id.textView_listDetailProductTitle)
        val price: TextView = view.findViewById(R.id.textView_listDetailProductPrice)
        val amount: TextView = view.findViewById(R.id.textView_listDetailProductAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_detail_product, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = items[position]
        val context = holder.itemView.context
        holder.title.text = product.productTitle
        holder.price.text = context.getString(R.string.list_detail_price, product.price)
        holder.amount.text = context.resources.getQuantityString(R.plurals.list_detail_units, product.amount, product.amount)
        // The listener is cleared before isChecked is set, so rebinding a recycled row does not
        // toggle the product it shows.
        holder.select.setOnCheckedChangeListener(null)
        holder.select.isChecked = product.selected
        // A product that cannot go to the cart keeps its check mark but cannot be toggled.
        holder.select.isEnabled = product.allowAddCart
        // The new checked state is ignored and any change toggles the product, so the box and
        // product.selected stay in step only while each change reaches toggleSelection once.
        holder.select.setOnCheckedChangeListener { _, _ -> model.toggleSelection(product) }
    }

    override fun getItemCount() = items.size
}
