package unnamed

import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/**
 * The product list's cards (one ProductViewHolder per item of items). What the cards report
 * besides the listener's taps reaches the view model through the LiveData below.
 */
class StateFactory(
    private val items: List<PlpItem>,
    private val listName: String,
    private val selectedCategory: String,
    private val controlUnitAction: TriFunction<Int, List<String>, () -> Unit, Unit>,
    private val type: Int,
    private val isPartnerOfferEnabled: Boolean,
    private val listener: ProductViewHolder.Listener
) : RecyclerView.Adapter<ProductViewHolder>() {

    val myListsClicked = MutableLiveData<Int>()
    val cardDetailsClicked = MutableLiveData<Int>()
    val puntosColombiaDetailsClicked = MutableLiveData<Boolean>()
    val payOnlyWithPuntosColombia = MutableLiveData<Boolean>()
    val lastHolder = MutableLiveData<ProductViewHolder>()
    val addCartAction = MutableLiveData<() -> Unit>()
    val validateCoverage = MutableLiveData<Boolean>()

    /** How many cards the list keeps at most. */
    var loadLimit = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductViewHolder.create(parent, listener)

    override fun getItemCount() = if (loadLimit > 0) minOf(items.size, loadLimit) else items.size

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bindItem(items[position])
        if (position == itemCount - 1) lastHolder.value = holder
    }

    fun onItemsAdded(positions: List<Int>) {
        if (positions.isEmpty()) return
        notifyItemRangeInserted(positions.minOrNull() ?: 0, positions.size)
    }

    fun onItemsRemoved(positions: List<Int>) {
        positions.sortedDescending().forEach { notifyItemRemoved(it) }
    }

    /*----- lists: the frequent products' names for the grid (MyListsFrequentProductsViewModel) -----*/
    constructor(
        items: List<PlpItem>,
        listName: String,
        selectedCategory: String,
        controlUnitAction: TriFunction<Int, List<String>, () -> Unit, Unit>,
        type: Int,
        holderListener: ProductViewHolder.Listener
    ) : this(items, listName, selectedCategory, controlUnitAction, type, false, holderListener)

    /** loadLimit under the frequent products' name. */
    var maxResults: Int
        get() = loadLimit
        set(value) { loadLimit = value }

    fun addItems(positions: List<Int>) = onItemsAdded(positions)
    fun removeItems(positions: List<Int>) = onItemsRemoved(positions)
}
