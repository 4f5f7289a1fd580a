package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/**
 * A grid of product rows (the fashion list's products): name, brand and price; a tap opens the
 * product, a long tap tells of its seller. The favourites' cart (newlists CartViewModel) brings
 * the quantities of its subclass's rows up to date, and the favourites screen watches their
 * values: the rows (items), the product whose quantity was changed (selectedItems, an OrderItem
 * with its new quantity) and the row states the screen shows (loading, empty, error, refresh,
 * paging, sort, filter, scroll, message).
 */
open class PlpAdapter(
    private var rows: List<PlpItem> = emptyList(),
    private val listener: Listener? = null,
    private val itemListener: Any? = null,
    val type: String = "none",
    val cdn: String = ""
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = MutableLiveData<List<Any>>()
    val selectedItems = MutableLiveData<OrderItem>()
    val loading = MutableLiveData<Boolean>()
    val emptyState = MutableLiveData<Boolean>()
    val errorState = MutableLiveData<Boolean>()
    val refreshState = MutableLiveData<Boolean>()
    val pageCount = MutableLiveData<Int>()
    val pageIndex = MutableLiveData<Int>()
    val pageSize = MutableLiveData<Int>()
    val sortOrder = MutableLiveData<String>()
    val filter = MutableLiveData<String>()
    val scrollPosition = MutableLiveData<Int>()
    val message = MutableLiveData<String>()

    interface Listener {
        fun onItemSelected(plpItem: PlpItem, adapterPosition: Int)
        fun onItemInfoClicked(plpItem: PlpItem)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fashionTileImage)
        val name: TextView = view.findViewById(R.id.fashionTileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fashion_tile, parent, false))

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rows[position]
        val row = holder as ViewHolder
        row.name.text = listOfNotNull(item.productTitle, item.brand, item.price?.let { "$ $it" }).joinToString("\n")
        Glide.with(row.image).load(item.imageUrl).into(row.image)
        row.itemView.setOnClickListener { listener?.onItemSelected(item, holder.bindingAdapterPosition) }
        row.itemView.setOnLongClickListener { listener?.onItemInfoClicked(item); true }
    }
}
