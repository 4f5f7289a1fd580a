/*
 * Shows each category as a fashion tile with its name and a Glide-loaded image, and reports a tap
 * with the category and its current position to CategoriesListener. A secondary constructor turns
 * a CategoryClickListener, or any Listener since it extends that interface, into a
 * CategoriesListener, so all callers go through the same onBindViewHolder.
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
import com.syverio.appcompania.models.fashion.FashionParametrizationCategories

/** The fashion home's categories (FashionHomeFragment imports it as CategoriesAdapter): image and name. */
class FashionCategoriesAdapter(
    var items: List<FashionParametrizationCategories>,
    private val listener: CategoriesListener
) : RecyclerView.Adapter<FashionCategoriesAdapter.ViewHolder>() {

    /** The brand home's and the subcategories' listener (CategoriesAdapter, SubCategoriesFashionAdapter). */
    constructor(items: List<FashionParametrizationCategories>, listener: CategoryClickListener) :
        this(items, object : CategoriesListener {
            // Passes the category and position straight to onCategoryClick; only the method name
            // differs between the two interfaces.
            override fun categoryClicked(fashionParametrizationCategories: FashionParametrizationCategories, position: Int) =
                listener.onCategoryClick(fashionParametrizationCategories, position)
        })

    interface CategoryClickListener {
        fun onCategoryClick(category: FashionParametrizationCategories, position: Int)
    }

    /**
     * Adds no members of its own, so a Listener is accepted wherever a CategoryClickListener is,
     * including the secondary constructor.
     */
    interface Listener : CategoryClickListener

    interface CategoriesListener {
        fun categoryClicked(fashionParametrizationCategories: FashionParametrizationCategories, position: Int)
    }

    /**
     * Uses the same layout and view ids as FashionBannersAdapter's holder, so both lists draw
     * identical tiles.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fashionTileImage)
        val name: TextView = view.findViewById(R.id.fashionTileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fashion_tile, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = items[position]
        holder.name.text = category.name
        Glide.with(holder.image).load(category.image).into(holder.image)
        // Every tile is clickable. bindingAdapterPosition is read when the tile is tapped, so a
        // row shifted by later changes reports its present index.
        holder.itemView.setOnClickListener { listener.categoryClicked(category, holder.bindingAdapterPosition) }
    }
}
