/*
 * Applies one product-page value, chosen by id, to fragment.binding or the pdpViewModel state.
 * Text cases fall back to an empty string when the value is missing or not a String.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/**
 * The product page's observers of the saved review, the price, the cart total, the tags, the
 * stock, the cut chosen, the availability, the error messages and the nutrition facts (by id).
 */
class br5(private val fragment: MyShoppingPDPFragment, private val id: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        val model = fragment.pdpViewModel
        when (id) {
            // True clears this item's review draft by saving an empty one.
            0 -> if (value == true) model.reviewDraftStore.save(model.itemId, "")
            1 -> {
                binding.priceText.text = value as? String ?: ""
                val seller = model.sellerInfo.value?.firstOrNull { it.sellerId == model.getSelectedItem().seller }
                // A list price counts as old only when the seller has a price below it; e.g. list
                // 12000 and price 9900 show "$12.000" in the Colombian Spanish format.
                val old = seller?.listPrice?.takeIf { list -> seller.price != null && list > seller.price }
                binding.oldPriceText.text = old?.let { "$" + java.text.NumberFormat.getIntegerInstance(java.util.Locale("es", "CO")).format(it) } ?: ""
                binding.discountText.text = model.discount.value ?: ""
            }
            // The cart changed: the quantity shown is the item's line in the local order form.
            2 -> if (model.productResponse != null) {
                model.refreshOrderForm()
                val selected = model.getSelectedItem()
                selected.quantity = model.cartQuantityHelper.getQuantity(model.cartItems, model.itemId, selected.seller)
                model.cartQuantity.value = selected.quantity
            }
            3 -> {
                // Rebuilt from scratch on each change; a null or non-list value just leaves the
                // container empty.
                binding.tagsContainer.removeAllViews()
                for (tag in value as? List<*> ?: emptyList<Any>()) {
                    val view = TextView(fragment.requireContext())
                    view.text = tag.toString()
                    view.setPadding(0, 4, 16, 4)
                    // The literal exceeds Int, so it is a Long; toInt keeps its ARGB bits, alpha
                    // included.
                    view.setTextColor(0xFF1F5FAD.toInt())
                    binding.tagsContainer.addView(view)
                }
            }
            4 -> binding.addToCartButton.isEnabled = (value as? Int ?: 0) > 0
            5 -> binding.typeCutValueText.text = value as? String ?: ""
            6 -> binding.buyNowButton.isEnabled = value == true
            7 -> {
                binding.errorText.text = value as? String ?: ""
                // Visibility keys on null, not on the text, so an empty string still shows the
                // view.
                binding.errorText.visibility = if (value == null) View.GONE else View.VISIBLE
            }
            // Appends, so each value adds another line to the description.
            8 -> (value as? String)?.let { binding.descriptionText.append("\n" + it) }
        }
    }
}
