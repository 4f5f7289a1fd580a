/*
 * Shows PlpItems as tiles, each with its title and a Glide-loaded image. A tap on the tile goes to
 * ProductsListener.productClicked, and a long press on the name goes to partnerOfferClicked. The
 * two secondary constructors wrap older listener pairs in objects that implement ProductsListener
 * and ProductsItemListener, so binding only talks to those two interfaces. items is a var; a
 * caller that replaces it must notify the adapter.
 */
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

    /** The brand home's carousel (CarrouselAdapter): a product tapped, its seller's info, the heading's redirect. */
    constructor(items: List<PlpItem>, listener: PlpItemClickListener, clickListener: RecommendedClickListener, source: String, logoUrl: String) :
        this(items, object : ProductsListener {
            // Product taps pass the position on; partner-offer taps go to onProductInfoClick.
            override fun productClicked(plpItem: PlpItem, position: Int) = listener.onProductClick(plpItem, position)
            override fun partnerOfferClicked(plpItem: PlpItem) = listener.onProductInfoClick(plpItem)
        }, object : ProductsItemListener {
            // The redirect's data is dropped; the recommended listener is only told that a
            // redirect was asked for.
            override fun onRedirectRequested(fashionParametrizationRedirect: FashionParametrizationRedirect) =
                clickListener.onRecommendedRedirectClick()
        }, source, logoUrl)

    /** The subcategories' carousel (CarrouselAdapter). */
    constructor(items: List<PlpItem>, listener: Listener, itemListener: ItemListener, source: String, logoUrl: String) :
        this(items, object : ProductsListener {
            override fun productClicked(plpItem: PlpItem, position: Int) = listener.onProductClick(plpItem, position)
            // In this form, partner-offer taps reach onSellerInfoClick instead.
            override fun partnerOfferClicked(plpItem: PlpItem) = listener.onSellerInfoClick(plpItem)
        }, object : ProductsItemListener {
            // Any redirect becomes a plain banner click, without its data.
            override fun onRedirectRequested(fashionParametrizationRedirect: FashionParametrizationRedirect) =
                itemListener.onBannerClick()
        }, source, logoUrl)

    interface PlpItemClickListener {
        fun onProductClick(plpItem: PlpItem, position: Int)
        fun onProductInfoClick(plpItem: PlpItem)
    }

    interface RecommendedClickListener {
        fun onRecommendedRedirectClick()
    }

    interface Listener {
        fun onProductClick(plpItem: PlpItem, position: Int)
        fun onSellerInfoClick(plpItem: PlpItem)
    }

    interface ItemListener {
        fun onBannerClick()
    }

    /**
     * The interface that binding uses; both constructors above turn their own listeners into it.
     */
    interface ProductsListener {
        fun productClicked(plpItem: PlpItem, position: Int)
        fun partnerOfferClicked(plpItem: PlpItem)
    }

    interface ProductsItemListener {
        fun onRedirectRequested(fashionParametrizationRedirect: FashionParametrizationRedirect)
    }

    /**
     * Looks up the views of item_fashion_tile once per holder.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fashionTileImage)
        val name: TextView = view.findViewById(R.id.fashionTileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fashion_tile, parent, false))

    override fun getItemCount(): Int = items.size

    /**
     * Each bind sets new listeners, replacing those left from the item this recycled holder showed
     * before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.productTitle
        Glide.with(holder.image).load(item.imageUrl).into(holder.image)
        // The position is read at tap time, so it follows later moves, but the item is the one
        // captured at bind time.
        holder.itemView.setOnClickListener { listener.productClicked(item, holder.bindingAdapterPosition) }
        // Returning true marks the long press as handled, so no click follows it on the name.
        holder.name.setOnLongClickListener { listener.partnerOfferClicked(item); true }
    }
}
