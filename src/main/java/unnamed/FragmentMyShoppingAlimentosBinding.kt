/*
 * Wires the food home's recyclers once at construction and redraws the parts that follow
 * MyShoppingAlimentosViewModel in render. init gives three recyclers two-column grids, attaches
 * the two carousel adapters and the halls adapter, and registers five sources through observe;
 * render reads those same live data values. Either setter stores its model and calls
 * bindViewModel, but render returns at once until the alimentos model is set. The halls model is
 * read only by the halls adapter's tap, which does nothing while that model is null.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.viewmodels.myshopping.HallsAlimentosViewModel
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingAlimentosViewModel
import com.syverio.appcompania.views.search.utilities.SearcHeader

/**
 * Binding of fragment_my_shopping_alimentos (the food home): the search header, the banner row,
 * the highlights, the offers carousel, the frequent products and the halls' grid. What the
 * layout binds to the view models (the highlights' adapter and their visibility, the carousels'
 * titles and products) is brought up to date here; the fragment's observers do the rest.
 */
class FragmentMyShoppingAlimentosBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The frequent products' block (an included layout). */
    class FrequentProducts(val root: View) {
        val title: TextView = root.findViewById(R.id.frequentProductsTitle)
        val productsRecycler: RecyclerView = root.findViewById(R.id.frequentProductsRecycler)
        val viewMoreButton: Button = root.findViewById(R.id.frequentProductsViewMore)
    }

    /** A carousel's products: the name and price of each. */
    class ProductsAdapter : RecyclerView.Adapter<ProductsAdapter.ViewHolder>() {
        /**
         * Each assignment replaces the whole list and redraws every row with notifyDataSetChanged.
         * render assigns both carousels on every pass, so each pass rebinds all their rows. Each
         * pair holds the label first and the price second.
         */
        var items: List<Pair<String, String?>> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        class ViewHolder(val text: TextView) : RecyclerView.ViewHolder(text)

        /**
         * Rows are plain text views built in code, not inflated. setPadding takes pixels, so the
         * 16 on each side is not scaled by screen density.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(16, 16, 16, 16)
        })

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val (name, price) = items[position]
            // A null or blank price shows only the name. Otherwise "$$price" yields a literal
            // dollar sign before the price, so ("Milk", "12.50") shows "Milk $12.50".
            holder.text.text = if (price.isNullOrBlank()) name else "$name $$price"
        }
    }

    val constraitLayoutHeader: SearcHeader = root.findViewById(R.id.constraitLayoutHeader)
    val progress: ProgressBar = root.findViewById(R.id.foodHomeProgress)
    val errorText: TextView = root.findViewById(R.id.foodHomeError)
    val bannerRecycler: RecyclerView = root.findViewById(R.id.bannerRecycler)
    val myDiscountButton: Button = root.findViewById(R.id.myDiscountButton)
    val highlightsRecycler: RecyclerView = root.findViewById(R.id.highlightsRecycler)
    val offersSection: View = root.findViewById(R.id.offersSection)
    val offersTitle: TextView = root.findViewById(R.id.offersTitle)
    val offersRecycler: RecyclerView = root.findViewById(R.id.offersRecycler)
    val viewMoreButton: Button = root.findViewById(R.id.viewMoreButton)
    val frequentProducts = FrequentProducts(root.findViewById(R.id.frequentProducts))
    val gridRecycler: RecyclerView = root.findViewById(R.id.gridRecycler)

    val offersAdapter = ProductsAdapter()
    val frequentAdapter = ProductsAdapter()
    /** The halls' grid: a tapped hall becomes the halls model's selected hall. */
    val hallsAdapter = HallsAdapterAlimentos { hall -> hallsViewModel?.selectedHall?.setValue(hall) }

    private var alimentosViewModel: MyShoppingAlimentosViewModel? = null
    private var hallsViewModel: HallsAlimentosViewModel? = null

    fun setAlimentosViewModel(model: MyShoppingAlimentosViewModel) {
        alimentosViewModel = model
        bindViewModel()
    }

    fun setHallsViewModel(model: HallsAlimentosViewModel) {
        hallsViewModel = model
        bindViewModel()
    }

    init {
        // Two to a row, so that every one of a block shows.
        highlightsRecycler.layoutManager = GridLayoutManager(root.context, 2)
        offersRecycler.layoutManager = GridLayoutManager(root.context, 2)
        offersRecycler.adapter = offersAdapter
        frequentProducts.productsRecycler.layoutManager = GridLayoutManager(root.context, 2)
        frequentProducts.productsRecycler.adapter = frequentAdapter
        gridRecycler.adapter = hallsAdapter
        // Each lambda reads the field when it is called and gives null until setAlimentosViewModel
        // runs, so these can be registered before any model exists.
        observe { alimentosViewModel?.showHighlightCarousel }
        observe { alimentosViewModel?.carouselRepository?.products }
        observe { alimentosViewModel?.offersBlock }
        observe { alimentosViewModel?.plpItems }
        observe { alimentosViewModel?.categoriesBlock }
    }

    override fun render() {
        val model = alimentosViewModel ?: return
        // The highlights adapter is attached once, on the first render where the model returns
        // one. Later renders keep it, even if the model would return another.
        if (highlightsRecycler.adapter == null) model.highlightsAdapterOrNull()?.let { highlightsRecycler.adapter = it }
        // Only an explicit true shows the highlights; false or a not-yet-set value hides them.
        highlightsRecycler.visibility = if (model.showHighlightCarousel.value == true) View.VISIBLE else View.GONE
        // A missing offers block empties the title rather than keeping the old text.
        offersTitle.text = model.offersBlock.value?.title ?: ""
        // A null or blank productTitle falls back to name, so a product with title "" and name
        // "Pan" shows "Pan". A null product list empties the carousel.
        offersAdapter.items = model.carouselRepository.products.value.orEmpty().map {
            (it.productTitle?.takeIf { title -> title.isNotBlank() } ?: it.name) to it.price
        }
        frequentProducts.title.text = model.categoriesBlock.value?.title ?: ""
        // Frequent products fall back to itemId and then to an empty string, so a row can show
        // only its price, or nothing at all.
        frequentAdapter.items = model.plpItems.value.orEmpty().map {
            (it.productTitle?.takeIf { title -> title.isNotBlank() } ?: it.itemId ?: "") to it.price
        }
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentMyShoppingAlimentosBinding(bindingComponent, view)
    }
}
