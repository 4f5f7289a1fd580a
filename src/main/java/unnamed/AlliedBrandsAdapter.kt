/*
 * Shows the allied brands as tiles in a RecyclerView: each bind puts a brand's name in the tile's
 * text and loads its image with Glide, and a tap on any tile calls the listener.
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
import com.syverio.appcompania.models.fashion.FashionParametrizationAlliedBrands

/** The allied brands' carousel: each brand's image and name. */
class AlliedBrandsAdapter(
    var items: List<FashionParametrizationAlliedBrands>,
    private val listener: AlliedBrandsListener
) : RecyclerView.Adapter<AlliedBrandsAdapter.ViewHolder>() {

    /**
     * The callback takes no argument, so a tap reports neither the brand nor its position.
     */
    interface AlliedBrandsListener {
        fun alliedBrandClicked()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.fashionTileImage)
        val name: TextView = view.findViewById(R.id.fashionTileName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_fashion_tile, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val brand = items[position]
        holder.name.text = brand.name
        // Glide ties the load to the image view, so a recycled holder's earlier request is
        // replaced by this one.
        Glide.with(holder.image).load(brand.image).into(holder.image)
        holder.itemView.setOnClickListener { listener.alliedBrandClicked() }
    }
}
