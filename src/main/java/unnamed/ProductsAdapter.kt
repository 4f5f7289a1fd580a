package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.fashion.FashionParametrizationRedirect
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/**
 * A carousel of products (type "carrousel"), headed by the image at cdn: each product's name and
 * price; a tap opens it, the partner-offer label tells of its seller.
 */
class ProductsAdapter(
    var items: List<PlpItem>,
    private val listener: ProductsListener,
    private val itemListener: ProductsItemListener,
    val type: String,
    val cdn: String
) : RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {

    interface ProductsListener {
        fun productClicked(plpItem: PlpItem, position: Int)
        fun partnerOfferClicked(plpItem: PlpItem)
    }

    interface ProductsItemListener {
        fun onRedirectRequested(fashionParametrizationRedirect: FashionParametrizationRedirect)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fashionTileImage)
        val name: TextView = view.findViewById(R.id.fashionTileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fashion_tile, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.productTitle
        Glide.with(holder.image).load(item.imageUrl).into(holder.image)
        holder.itemView.setOnClickListener { listener.productClicked(item, holder.bindingAdapterPosition) }
        holder.name.setOnLongClickListener { listener.partnerOfferClicked(item); true }
    }
}
