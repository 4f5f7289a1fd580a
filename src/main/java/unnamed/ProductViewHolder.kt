/*
 * Binds one PlpItem to a product card and turns its taps into Listener calls. bindItem stores the
 * item and sets the views. The click listeners are wired once in init and read that stored item,
 * so taps before the first bind do nothing. The quantity decides which control shows: zero or null
 * shows the add button, and anything more shows the stepper. Only the minus button changes the
 * item itself. The other taps leave any change to the listener, which can then call refresh or
 * resetQuantityView to redraw.
 */
package unnamed

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/**
 * A product card of a product list: its name and price, "Agregar" for the first unit, then the
 * quantity with minus and plus, and the add-to-list button. The taps go to the Listener.
 */
class ProductViewHolder(view: View, private val listener: Listener) : RecyclerView.ViewHolder(view) {

    /**
     * The card calls onItemPressed, onItemQuantityIncrement, onItemQuantityAdded, onAddToCart and
     * onAddToListClicked, passing bindingAdapterPosition and itself where the signature asks for
     * them.
     */
    interface Listener {
        fun onProductNameClicked(item: PlpItem)
        fun onItemQuantityIncrement(item: PlpItem, position: Int, viewHolder: ProductViewHolder, isCustomQuantity: Boolean)
        fun onAddToCart(item: PlpItem, position: Int, viewHolder: ProductViewHolder)
        fun onPartnerOfferClicked(item: PlpItem)
        fun onItemQuantityAdded(item: PlpItem, position: Int, viewHolder: ProductViewHolder)
        fun onAddToListClicked(item: PlpItem)
        fun onItemInfoClicked(item: PlpItem)
        fun onItemPressed(item: PlpItem, fromCarousel: Boolean, fromFood: Boolean, fromRecommendation: Boolean)
    }

    private val title: TextView = view.findViewById(R.id.plpProductTitle)
    private val price: TextView = view.findViewById(R.id.plpProductPrice)
    private val addButton: Button = view.findViewById(R.id.plpAddButton)
    private val quantityView: View = view.findViewById(R.id.plpQuantityView)
    private val quantityText: TextView = view.findViewById(R.id.plpQuantityText)
    private val minusButton: ImageButton = view.findViewById(R.id.plpMinusButton)
    private val plusButton: ImageButton = view.findViewById(R.id.plpPlusButton)
    private val addToListButton: ImageButton = view.findViewById(R.id.plpAddToListButton)
    /**
     * Set by bindItem and read by every click listener; it stays null until the first bind.
     */
    private var item: PlpItem? = null

    init {
        title.setOnClickListener { item?.let { listener.onItemPressed(it, false, false, false) } }
        // The first unit goes through onItemQuantityIncrement with isCustomQuantity false. The
        // position is read at tap time, so it follows moves, and it is NO_POSITION while the
        // holder is not bound.
        addButton.setOnClickListener { item?.let { listener.onItemQuantityIncrement(it, bindingAdapterPosition, this, false) } }
        plusButton.setOnClickListener { item?.let { listener.onItemQuantityAdded(it, bindingAdapterPosition, this) } }
        minusButton.setOnClickListener {
            item?.let {
                // One unit less is what the list sends; at none the card shows "Agregar" again.
                it.quantity = ((it.quantity ?: 0) - 1).coerceAtLeast(0)
                // onAddToCart receives the already lowered quantity: 1 becomes 0, and 0 stays 0
                // because of coerceAtLeast. The card is not redrawn here.
                listener.onAddToCart(it, bindingAdapterPosition, this)
            }
        }
        addToListButton.setOnClickListener { item?.let { listener.onAddToListClicked(it) } }
    }

    /**
     * Must run before any tap has an effect, because the listeners act on the item stored here.
     */
    fun bindItem(item: PlpItem) {
        this.item = item
        title.text = item.productTitle
        // A null price leaves the text empty; a price of 4500 shows "$ 4500".
        price.text = item.price?.let { "$ $it" } ?: ""
        val quantity = item.quantity ?: 0
        // A null quantity counts as zero. At 0 the add button shows and the stepper hides; at 3
        // the button hides and the stepper shows 3.
        addButton.visibility = if (quantity > 0) View.GONE else View.VISIBLE
        quantityView.visibility = if (quantity > 0) View.VISIBLE else View.GONE
        quantityText.text = quantity.toString()
    }

    /**
     * Shows the add button without changing the item's quantity, so a later refresh or bind draws
     * the card from the quantity again.
     */
    fun resetQuantityView() {
        quantityView.visibility = View.GONE
        addButton.visibility = View.VISIBLE
    }

    /**
     * Delegates to trackEvent, which only writes the event name, item id and position to the debug
     * log.
     */
    fun bindAddToCart(item: PlpItem, position: Int, eventName: String) = trackEvent(item, position, eventName)

    fun trackEvent(item: PlpItem, position: Int, eventName: String) {
        Log.d("ProductViewHolder", "$eventName ${item.itemId} $position")
    }

    /**
     * Redraws from the stored item, for example after the listener changed its quantity. Does
     * nothing before the first bind.
     */
    fun refresh() {
        item?.let { bindItem(it) }
    }

    companion object {
        /**
         * Inflates item_plp_product without attaching it to the parent, because the RecyclerView
         * adds the view itself.
         */
        fun create(parent: ViewGroup, listener: Listener) = ProductViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_plp_product, parent, false), listener
        )
    }
}
