package unnamed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountModel

/**
 * Draws a coupon's buttons on the views a screen hands over (setup*): "Activar" or "Desactivar"
 * (a loader while the change is under way); once active, "Comprar" while the product is not in
 * the cart, and the units with "+" and "-" when it is.
 */
class ProductCardRenderer {

    private var activateText: TextView? = null
    private var activateLayout: View? = null
    private var buyLayout: View? = null
    private var loading: View? = null
    private var addButton: ImageView? = null
    private var deleteButton: ImageView? = null
    private var buyLoading: View? = null
    private var buyText: TextView? = null
    private var unitText: TextView? = null

    fun setupActivateText(view: TextView) { activateText = view }
    fun setupActivateLayout(view: View) { activateLayout = view }
    fun setupBuyLayout(view: View) { buyLayout = view }
    fun setupLoadingAnimation(view: View) { loading = view }
    fun setupAddButton(view: ImageView) { addButton = view }
    fun setupDeleteButton(view: ImageView) { deleteButton = view }
    fun setupBuyLoadingAnimation(view: View) { buyLoading = view }
    fun setupBuyText(view: TextView) { buyText = view }
    fun setupUnitText(view: TextView) { unitText = view }

    /**
     * isFromMainAddCart: the card belongs to the cart's own list (the buy button is never shown);
     * isGeneralStore: the coupon is bought in the general store (no activation needed to buy).
     */
    fun bindCard(discount: DiscountModel, context: Context, isFromMainAddCart: Boolean, isGeneralStore: Boolean) {
        activateLayout?.visibility = if (discount.isComingSoon) View.GONE else View.VISIBLE
        activateText?.text = context.getString(if (discount.active) R.string.new_my_discount_deactivate else R.string.new_my_discount_activate)
        activateText?.visibility = if (discount.loaderActivate) View.INVISIBLE else View.VISIBLE
        loading?.visibility = if (discount.loaderActivate) View.VISIBLE else View.GONE
        activateLayout?.isEnabled = !discount.loaderActivate

        val canBuy = !isFromMainAddCart && (discount.active || isGeneralStore) && discount.allowAddCart != false
        val inCart = canBuy && discount.quantity > 0
        buyLayout?.visibility = if (canBuy && !inCart) View.VISIBLE else View.GONE
        buyText?.text = context.getString(R.string.new_my_discount_buy)
        buyText?.visibility = if (discount.loaderBuy) View.INVISIBLE else View.VISIBLE
        buyLoading?.visibility = if (discount.loaderBuy) View.VISIBLE else View.GONE
        val cartVisibility = if (inCart) View.VISIBLE else View.GONE
        addButton?.visibility = cartVisibility
        deleteButton?.visibility = cartVisibility
        unitText?.visibility = cartVisibility
        unitText?.text = discount.quantity.toString()
    }
}
