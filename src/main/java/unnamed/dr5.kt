/*
 * Routes one product-page LiveData value to a view update picked by the constructor id, covering
 * ten observers with one class. Values are cast safely, so a wrong type or an id outside 0..9
 * changes nothing.
 */
package unnamed

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/**
 * The product page's observers of the review error, the favourite state, the promotions, the cart
 * errors, the weights, the alcohol notice, the high-demand state, the recommendations, the
 * network error and the share link (by id).
 */
class dr5(private val fragment: MyShoppingPDPFragment, private val id: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        val model = fragment.pdpViewModel
        when (id) {
            0 -> (value as? String)?.let {
                binding.errorText.text = it
                binding.errorText.visibility = View.VISIBLE
            }
            // Any value other than true, including null, clears the selection.
            1 -> binding.favoriteButton.isSelected = value == true
            2 -> (value as? List<*>)?.takeIf { it.isNotEmpty() }?.let {
                binding.messageText.text = it.joinToString("\n")
                binding.messageText.visibility = View.VISIBLE
            }
            3 -> Log.d("pdp", "cart: $value")
            // The first weight in the list becomes the selected weight; an empty list leaves the
            // selection unchanged.
            4 -> (value as? List<*>)?.firstOrNull()?.let { model.selectedWeight.value = it.toString() }
            5 -> if (value == true) {
                binding.unitsText.text = fragment.getString(R.string.pdp_alcohol_notice)
                binding.unitsText.visibility = View.VISIBLE
            }
            // This only shows the text; false never hides it again.
            6 -> if (value == true) binding.highDemandText.visibility = View.VISIBLE
            // A null or empty list hides the recommendations, and so does any value that is not a
            // list.
            7 -> binding.recommendedProductsList.visibility =
                if ((value as? List<*>).isNullOrEmpty()) View.GONE else View.VISIBLE
            8 -> if (value == true) {
                binding.errorText.text = fragment.getString(R.string.pdp_network_error)
                binding.errorText.visibility = View.VISIBLE
            }
            9 -> binding.favoriteButton.tag = value
        }
    }
}
