/*
 * Binds DiscountModel rows into one layout reused for both row kinds: position 0 is drawn as the
 * group header, every later position as a coupon. submitList swaps the rows and redraws them all.
 * A click only builds a DiscountAdpaterAction for listener; the button's label and enabled state
 * come from the models, so they change only after a new submitList.
 */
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
 * A group's coupons on Mi descuento's grouped sheet: the first row is the group (its brand and how
 * many coupons it holds), then each of its coupons with its texts and "Activar" / "Desactivar",
 * which gives the listener the coupon's activation (the sheet adds the group it belongs to).
 */
class NewMyDiscountAdapter(
    private val listener: (DiscountAdpaterAction) -> Unit,
    val section: String?,
    val isRemoveVisible: Boolean
) : RecyclerView.Adapter<NewMyDiscountAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val brand: TextView = view.findViewById(R.id.textView_discountBrand)
        val description: TextView = view.findViewById(R.id.groupedDescription)
        val profit: TextView = view.findViewById(R.id.groupedProfit)
        val action: Button = view.findViewById(R.id.groupedActivate)
    }

    private var items: List<DiscountModel> = emptyList()

    /**
     * A null list empties the adapter.
     */
    fun submitList(list: List<DiscountModel>?) {
        items = list.orEmpty()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_my_discount_grouped, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        holder.brand.text = item.brand
        // Header: the first model's innerDiscount size is the count, e.g. 3 inner coupons put 3 in
        // the grouped-count text; its button is hidden.
        if (position == 0) {
            holder.description.text = context.getString(R.string.new_my_discount_grouped_count, item.innerDiscount.size)
            holder.profit.text = item.couponProfit
            holder.action.visibility = View.GONE
            return
        }
        holder.description.text = item.couponDescription
        holder.profit.text = item.couponProfit
        // Coming-soon coupons get no button; while loaderActivate is set the button stays visible
        // but disabled, blocking repeat taps.
        holder.action.visibility = if (item.isComingSoon) View.GONE else View.VISIBLE
        holder.action.isEnabled = !item.loaderActivate
        holder.action.setText(if (item.active) R.string.new_my_discount_deactivate else R.string.new_my_discount_activate)
        // The action carries the coupon's plu, code and dhCouponId with actionType 1 whether the
        // coupon is active or not; isGrouped is always true here.
        holder.action.setOnClickListener {
            listener(
                DiscountAdpaterAction(
                    plu = item.pluNumber, code = item.code, isGrouped = true, dhCouponId = item.dhCouponId,
                    actionType = 1, isBehavesAsDirect = false
                )
            )
        }
    }

    override fun getItemCount(): Int = items.size
}
