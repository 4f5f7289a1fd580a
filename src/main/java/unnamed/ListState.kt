package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lists.ProductDetailLists

/**
 * The rows of a list screen and the last one added, with the events its rows raise. As the price
 * checker's temporary list (data, cacheKey: the key the list is cached under) it is that list's
 * adapter: each product's name, units and price; a new detailList raises priceEvent.
 */
class ListState(
    var listItem: ArrayList<Any>,
    var lastAdded: String
) : RecyclerView.Adapter<ListState.Holder>() {
    val itemSelected = MutableLiveData<Any?>()
    val itemRemoved = MutableLiveData<Any?>()
    val itemAdded = MutableLiveData<Any?>()
    val itemSubtracted = MutableLiveData<Any?>()
    val itemClicked = MutableLiveData<Any?>()

    var cacheKey = ""
    val checkedEvent = MutableLiveData<List<ProductDetailLists>>()
    val amountEvent = MutableLiveData<List<ProductDetailLists>>()
    val priceEvent = MutableLiveData<List<ProductDetailLists>>()
    val statusEvent = MutableLiveData<List<ProductDetailLists>>()

    constructor(data: List<ProductDetailLists>, cacheKey: String) : this(ArrayList<Any>(data), "") {
        this.cacheKey = cacheKey
    }

    val products: List<ProductDetailLists> get() = listItem.filterIsInstance<ProductDetailLists>()

    var detailList: ArrayList<ProductDetailLists>
        get() = ArrayList(products)
        set(value) {
            listItem = ArrayList<Any>(value)
            notifyDataSetChanged()
            priceEvent.value = value
        }

    /** The rows follow listItem (the name the list detail calls). */
    fun notifyChange() = notifyDataSetChanged()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.temporaryProductName)
        val units: TextView = view.findViewById(R.id.temporaryProductUnits)
        val price: TextView = view.findViewById(R.id.temporaryProductPrice)
    }

    override fun getItemCount() = products.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_check_price_temporary_product, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products[position]
        val context = holder.itemView.context
        holder.name.text = product.productTitle
        holder.units.text = context.getString(R.string.check_price_list_row_units, product.amount)
        holder.price.text = context.getString(R.string.check_price_list_row_price, product.price)
    }
}
