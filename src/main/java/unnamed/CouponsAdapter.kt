package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountAdpaterAction
import com.syverio.appcompania.models.newmydiscount.DiscountModel

/**
 * Coupon cards of the Mi descuento lists (the vertical list names it VerticalListDiscountAdapter) (cardType is the card style, screenName the screen that
 * shows them): brand, profit and description, and a button that activates or deactivates the
 * coupon (action 1); a tap on the card opens its detail (action 5). A see-more cell (typeView 8) shows
 * the category's other coupons (action 6). On the vertical list's cards (VERTICAL_CARD) an active
 * coupon shows its product's units in the cart, with "+" (action 2) and "-" (action 3).
 */
class CouponsAdapter(
    private val cardType: Int,
    val screenName: String,
    private val onAction: (DiscountAdpaterAction) -> Unit
) : RecyclerView.Adapter<CouponsAdapter.CouponViewHolder>() {

    var items: List<DiscountModel> = emptyList()
        private set

    /** The list's kind (11 by category, 12 a search or the activated coupons), as the vertical list sets it. */
    var listType: Int = cardType

    /** The coupons shown, under the vertical list's name for them. */
    var discounts: List<DiscountModel>
        get() = items
        set(value) = submit(value)

    fun submit(list: List<DiscountModel>) {
        items = list
        notifyDataSetChanged()
    }

    class CouponViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val profit: TextView = view.findViewById(R.id.textView_discountProfit)
        val brand: TextView = view.findViewById(R.id.textView_discountBrand)
        val description: TextView = view.findViewById(R.id.textView_discountDescription)
        val terms: TextView = view.findViewById(R.id.textView_discountTerms)
        val redeem: Button = view.findViewById(R.id.button_discountRedeem)
        val quantityRow: View = view.findViewById(R.id.layout_discountQuantity)
        val quantity: TextView = view.findViewById(R.id.textView_discountQuantity)
        val plus: Button = view.findViewById(R.id.button_discountPlus)
        val minus: Button = view.findViewById(R.id.button_discountMinus)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (items[position].typeView == SEE_MORE) SEE_MORE else cardType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponViewHolder =
        CouponViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_discount, parent, false))

    override fun onBindViewHolder(holder: CouponViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        if (item.typeView == SEE_MORE) {
            holder.brand.text = item.seeMoreStyle?.title?.takeIf { it.isNotBlank() } ?: context.getString(R.string.new_my_discount_see_more)
            holder.profit.text = ""
            holder.description.text = ""
            holder.terms.visibility = View.GONE
            holder.redeem.visibility = View.GONE
            holder.itemView.setOnClickListener {
                onAction(DiscountAdpaterAction(actionType = 6, textAction = item.category, viewType = screenName))
            }
            return
        }
        holder.brand.text = item.brand
        holder.profit.text = item.couponProfit
        holder.description.text = item.couponDescription
        holder.terms.visibility = View.GONE
        holder.redeem.visibility = if (item.isComingSoon) View.GONE else View.VISIBLE
        holder.redeem.isEnabled = !item.loaderActivate
        holder.redeem.text = context.getString(if (item.active) R.string.new_my_discount_deactivate else R.string.new_my_discount_activate)
        holder.redeem.setOnClickListener { onAction(actionOf(item, 1)) }
        holder.quantityRow.visibility = if (cardType == VERTICAL_CARD && item.active) View.VISIBLE else View.GONE
        holder.quantity.text = item.quantity.toString()
        holder.plus.setOnClickListener { onAction(actionOf(item, 2)); notifyItemChanged(holder.bindingAdapterPosition) }
        holder.minus.setOnClickListener { onAction(actionOf(item, 3)); notifyItemChanged(holder.bindingAdapterPosition) }
        holder.itemView.setOnClickListener { onAction(actionOf(item, 5)) }
    }

    private fun actionOf(item: DiscountModel, actionType: Int) = DiscountAdpaterAction(
        plu = item.pluNumber, code = item.code, dhCouponId = item.dhCouponId,
        actionType = actionType, isBehavesAsDirect = item.innerDiscount.isEmpty(), viewType = screenName
    )

    companion object {
        const val SEE_MORE = 8
        /** The card type the vertical list gives its adapter. */
        const val VERTICAL_CARD = 11
    }
}
