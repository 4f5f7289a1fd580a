/*
 * Items arrive through ListAdapter's submitList and are diffed by DIFF. Whether an item carries
 * seeMoreStyle decides its view type, which picks the holder and how it is bound. Both kinds of
 * cell call onSeeMore when tapped, so the carousel leads to a single place. Coupon cards show
 * profit, brand, description and image, with terms and the redeem button hidden.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountModel

/**
 * Discount carousel: coupon cards, and a trailing "see more" cell (a DiscountModel carrying
 * seeMoreStyle) that calls onSeeMore. cardType is the coupon card style (DiscountModel.typeView)
 * drawn for regular coupons; screenName names the screen hosting the carousel.
 */
class DiscountCarouselAdapter(
    private val cardType: Int,
    val screenName: String,
    private val onSeeMore: () -> Unit
) : ListAdapter<DiscountModel, RecyclerView.ViewHolder>(DIFF) {

    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageView_discount)
        val profit: TextView = view.findViewById(R.id.textView_discountProfit)
        val brand: TextView = view.findViewById(R.id.textView_discountBrand)
        val description: TextView = view.findViewById(R.id.textView_discountDescription)
        val terms: TextView = view.findViewById(R.id.textView_discountTerms)
        val redeem: Button = view.findViewById(R.id.button_discountRedeem)
    }

    class SeeMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageView_seeMore)
        val title: TextView = view.findViewById(R.id.textView_seeMore)
    }

    /**
     * A see-more item gives -1 and every other item gives cardType, so with cardType 2 the coupon
     * rows are type 2. cardType must differ from -1, or coupons would be built as see-more cells.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position).seeMoreStyle != null) TYPE_SEE_MORE else cardType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Every view type other than -1 gets the same coupon layout; cardType does not select a
        // different layout here.
        return if (viewType == TYPE_SEE_MORE) {
            SeeMoreViewHolder(inflater.inflate(R.layout.item_lobby_discount_see_more, parent, false))
        } else {
            CouponViewHolder(inflater.inflate(R.layout.item_lobby_discount, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is SeeMoreViewHolder -> {
                val style = item.seeMoreStyle
                // The title, color and logo are only set when the style provides them; otherwise
                // the layout's values stay.
                if (!style?.title.isNullOrBlank()) holder.title.text = style?.title
                // Color.parseColor accepts forms such as #RRGGBB, #AARRGGBB or a color name.
                // Anything else throws and is ignored below.
                style?.color?.let { color ->
                    try {
                        holder.title.setTextColor(Color.parseColor(color))
                    } catch (e: IllegalArgumentException) {
                        // Keeps the layout's color.
                    } catch (e: IndexOutOfBoundsException) {
                        // An empty color: keeps the layout's color.
                    }
                }
                val logo = style?.logoURL
                if (!logo.isNullOrBlank()) Glide.with(holder.image).load(logo).into(holder.image)
                holder.itemView.setOnClickListener { onSeeMore() }
            }
            is CouponViewHolder -> {
                holder.profit.text = item.couponProfit
                holder.brand.text = item.brand
                holder.description.text = item.couponDescription
                // Terms and redeem are hidden on every bind, so they never show in the carousel.
                holder.terms.visibility = View.GONE
                holder.redeem.visibility = View.GONE
                val imageUrl = item.pluUrl
                // Without an image URL, the pending Glide request is cleared and the image
                // emptied. This keeps a recycled holder from showing the previous coupon's image
                // or receiving its late load.
                if (!imageUrl.isNullOrBlank()) {
                    Glide.with(holder.image).load(imageUrl).into(holder.image)
                } else {
                    Glide.with(holder.image).clear(holder.image)
                    holder.image.setImageDrawable(null)
                }
                // The accessibility label joins screenName with brand and profit. For example,
                // screen "Lobby", brand "X" and profit "20%" give "Lobby: X 20%".
                holder.itemView.contentDescription = "$screenName: ${item.brand} ${item.couponProfit}"
                // Coupons open My Discount as well, where they can be activated.
                holder.itemView.setOnClickListener { onSeeMore() }
            }
        }
    }

    companion object {
        private const val TYPE_SEE_MORE = -1

        private val DIFF = object : DiffUtil.ItemCallback<DiscountModel>() {
            // Items match only if their coupon ids are equal and both are, or both are not,
            // see-more cells. A see-more cell sharing an id with a coupon is therefore treated as
            // a different item.
            override fun areItemsTheSame(oldItem: DiscountModel, newItem: DiscountModel): Boolean =
                oldItem.dhCouponId == newItem.dhCouponId && (oldItem.seeMoreStyle == null) == (newItem.seeMoreStyle == null)

            // DiscountModel's equals decides whether a matched item is rebound.
            override fun areContentsTheSame(oldItem: DiscountModel, newItem: DiscountModel): Boolean = oldItem == newItem
        }
    }
}
