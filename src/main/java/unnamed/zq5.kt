/*
 * One Observer class serves nine product-page observers; the id given at construction picks which
 * LiveData emission it handles, and value is cast per case. Each case writes to the fragment's
 * binding and, for the offers sheet and the seller rows, calls back into the fragment's
 * pdpViewModel. Case 2 writes additionalOffers back to false after showing the sheet. That fresh
 * emission comes back through case 2 and does nothing.
 */
package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.models.deliverymethods.DeliveryMethodsModel
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/**
 * The product page's observers of the product, the quantity, the offers sheet, the sellers, the
 * units, the cart command, the loading state, the description and the address (by id).
 */
class zq5(private val fragment: MyShoppingPDPFragment, private val id: Int) : Observer<Any?> {
    /**
     * Binding and view model are read from the fragment on every emission rather than held, so
     * each call uses whatever binding the fragment has at that moment.
     */
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        val model = fragment.pdpViewModel
        when (id) {
            // Only true reveals the content. False or null leave the shimmer untouched. The brand
            // falls back from brand to brandName, then to an empty text.
            0 -> if (value == true) {
                val product = model.getProductDetail()
                binding.shimmerLayout.stopShimmer()
                binding.shimmerLayout.visibility = View.GONE
                binding.contentLayout.visibility = View.VISIBLE
                binding.productNameText.text = product.name
                binding.brandText.text = product.brand ?: product.brandName ?: ""
            }
            1 -> {
                // A null or non-Int value counts as 0, and negatives are clamped: -2 shows "0"
                // with the add-to-cart button and no quantity layout, while 3 shows "3" with the
                // quantity layout and no button.
                val quantity = (value as? Int ?: 0).coerceAtLeast(0)
                binding.quantityValueText.text = quantity.toString()
                binding.addToCartButton.visibility = if (quantity == 0) View.VISIBLE else View.GONE
                binding.quantityLayout.visibility = if (quantity == 0) View.GONE else View.VISIBLE
            }
            // The sheet opens only for true and only when the fragment reports none showing. The
            // flag is set back to false once the sheet is shown, so the same true is not replayed
            // into a second sheet.
            2 -> if (value == true && !fragment.isAdditionalOffersVisible()) {
                val menu = AdditionalOffersBottomMenu()
                menu.indications = model.additionalIndications.value ?: emptyList()
                fragment.additionalOffersMenu = menu
                menu.show(fragment.requireActivity().supportFragmentManager, "MyShoppingAditionalOffersBottomMenu")
                model.additionalOffers.value = false
            }
            3 -> {
                // The list is rebuilt on every emission: the old rows are removed first so rows
                // never pile up. A value that is not a list leaves the container empty.
                binding.sellersContainer.removeAllViews()
                @Suppress("UNCHECKED_CAST")
                for (seller in value as? List<Seller> ?: emptyList()) {
                    val row = android.widget.TextView(fragment.requireContext())
                    // The row shows the seller name, or the seller id when there is none. The
                    // price is an integer grouped by the es-CO locale and prefixed with "$", or
                    // empty when absent. The quantity is shown as 0 when absent.
                    row.text = fragment.getString(
                        com.syverio.appcompania.R.string.pdp_seller_row,
                        seller.sellerName ?: seller.sellerId,
                        seller.price?.let { "$" + java.text.NumberFormat.getIntegerInstance(java.util.Locale("es", "CO")).format(it) } ?: "",
                        seller.availableQuantity ?: 0
                    )
                    row.setPadding(0, 8, 0, 8)
                    row.setOnClickListener { model.selectSeller(seller) }
                    binding.sellersContainer.addView(row)
                }
            }
            4 -> {
                binding.unitsText.text = value as? String ?: ""
                // Visibility depends only on null: any non-null value shows the view, and a value
                // that is not a String shows it with empty text.
                binding.unitsText.visibility = if (value == null) View.GONE else View.VISIBLE
            }
            // Enabled only when the command equals CartCommand.NO_COMMAND; any other value, null
            // included, disables the button.
            5 -> binding.buyNowButton.isEnabled = value == CartCommand.NO_COMMAND
            6 -> if (value == true) {
                binding.shimmerLayout.visibility = View.VISIBLE
            } else {
                binding.shimmerLayout.visibility = View.GONE
            }
            7 -> binding.descriptionText.text = value as? String ?: ""
            // Values that are not a DeliveryMethodsModel are ignored. The text is the address's
            // fullAddress, else the store's street, else empty, and nothing is set when mBinding
            // is null.
            8 -> (value as? DeliveryMethodsModel)?.let {
                binding.addressSelector.mBinding?.addressInput?.setText(it.address?.fullAddress ?: it.store?.street ?: "")
            }
        }
    }
}
