/*
 * Feeds the lobby's discounts row, with one extra position after the coupons for the add-coupon
 * card. The count is therefore items.size + 1, and an empty list still shows the add card. Taps on
 * a card, its terms link, its redeem button or the add card all go to the Listener, which does the
 * work. Assigning items redraws every card and then finishes traceTracker. discountsConfig is read
 * while binding, so a change to it reaches only cards bound afterwards.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountAppConfig
import com.syverio.appcompania.models.newmydiscount.DiscountModel

/**
 * The lobby's "my discounts" row: one card per coupon, then a card to add more coupons.
 */
class DiscountsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun showTermsAndConditions(coupon: DiscountModel)
        fun onCouponSelected(coupon: DiscountModel)
        fun onCouponRedeem(coupon: DiscountModel, index: Int, productSize: Int)
        fun onAddCouponClicked()
    }

    val traceTracker = AdapterTraceTracker()

    /** Discounts configuration; a viewType other than "regular" shows compact cards. */
    var discountsConfig: DiscountAppConfig? = null

    var items: List<DiscountModel> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
            // finish comes after notifyDataSetChanged on every assignment, an empty list included.
            traceTracker.finish()
        }

    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageView_discount)
        val profit: TextView = view.findViewById(R.id.textView_discountProfit)
        val brand: TextView = view.findViewById(R.id.textView_discountBrand)
        val description: TextView = view.findViewById(R.id.textView_discountDescription)
        val terms: TextView = view.findViewById(R.id.textView_discountTerms)
        val redeem: Button = view.findViewById(R.id.button_discountRedeem)
    }

    class AddViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * With 3 coupons, positions 0 to 2 are TYPE_COUPON and position 3 is TYPE_ADD.
     */
    override fun getItemViewType(position: Int): Int = if (position < items.size) TYPE_COUPON else TYPE_ADD

    override fun getItemCount(): Int = items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_COUPON) {
            CouponViewHolder(inflater.inflate(R.layout.item_lobby_discount, parent, false))
        } else {
            AddViewHolder(inflater.inflate(R.layout.item_lobby_discount_add, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The only other holder is the add card at the last position; it reads nothing from items,
        // where its position would be out of range.
        if (holder !is CouponViewHolder) {
            holder.itemView.setOnClickListener { listener.onAddCouponClicked() }
            return
        }
        val coupon = items[position]
        holder.profit.text = coupon.couponProfit
        holder.brand.text = coupon.brand
        holder.description.text = coupon.couponDescription
        // A null config or viewType counts as "regular". For example, "compact" hides the
        // description and "regular" shows it.
        val compact = (discountsConfig?.viewType ?: "regular") != "regular"
        holder.description.visibility = if (compact) View.GONE else View.VISIBLE
        val imageUrl = coupon.pluUrl
        if (!imageUrl.isNullOrBlank()) {
            Glide.with(holder.image).load(imageUrl).into(holder.image)
        } else {
            // Clearing cancels any load still pending on a recycled card, so an earlier coupon's
            // image can't appear after the card was emptied.
            Glide.with(holder.image).clear(holder.image)
            holder.image.setImageDrawable(null)
        }
        holder.terms.visibility = if (coupon.legal.isBlank()) View.GONE else View.VISIBLE
        holder.terms.setOnClickListener { listener.showTermsAndConditions(coupon) }
        holder.itemView.setOnClickListener { listener.onCouponSelected(coupon) }
        // A coming-soon coupon cannot be redeemed yet.
        holder.redeem.isEnabled = !coupon.isComingSoon
        holder.redeem.setOnClickListener {
            // The position is read at click time, not captured while binding, so a moved card
            // reports where it is now. NO_POSITION, as for a card being removed, sends nothing.
            val index = holder.bindingAdapterPosition
            if (index != RecyclerView.NO_POSITION) {
                // The coupon adds at least one unit of its product.
                listener.onCouponRedeem(coupon, index, maxOf(coupon.quantity, 1))
            }
        }
    }

    companion object {
        private const val TYPE_COUPON = 0
        private const val TYPE_ADD = 1
    }
}
