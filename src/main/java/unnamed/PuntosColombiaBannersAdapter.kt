/*
 * The banner list is fixed when the adapter is built, so the item count never changes. Each row is
 * inflated from item_pco_banner, and binding sets that banner's image and description.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.puntoscolombia.BannerPuntosColombiaItem

/** The Puntos Colombia carousel: each banner's image and text. */
class PuntosColombiaBannersAdapter(val items: List<BannerPuntosColombiaItem>) :
    RecyclerView.Adapter<PuntosColombiaBannersAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder, so binding does no lookups.
         */
        val image: ImageView = view.findViewById(R.id.pcoBannerImage)
        val text: TextView = view.findViewById(R.id.pcoBannerText)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
     * gives the row its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_pco_banner, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A null drawable clears the image left from an earlier bind.
        holder.image.setImageDrawable(items[position].image)
        holder.text.text = items[position].description
    }

    override fun getItemCount(): Int = items.size
}
