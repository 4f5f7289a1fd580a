/*
 * Reacts to one product-page value, chosen by id, by updating fragment.binding or calling
 * pdpViewModel. Values arrive as Any? and are cast per case, so one of an unexpected type is
 * skipped or read as empty.
 */
package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.R
import com.syverio.appcompania.views.home.activities.MainActivity
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPDPFragment

/**
 * The product page's observers of the rating, the guest login, the local order form, the weight,
 * the high-demand notices, the similar products, the service errors and the add result (by id).
 */
class ar5(private val fragment: MyShoppingPDPFragment, private val id: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        // Read on each change rather than kept, so the fragment's current binding and view model
        // are used.
        val binding = fragment.binding
        val model = fragment.pdpViewModel
        when (id) {
            0 -> (value as? Double)?.let {
                // With no brand the text starts with a space, which trim removes, leaving only the
                // star and the rating.
                binding.brandText.text = "${model.getProductDetail().brand ?: ""} \u2605 $it".trim()
            }
            1 -> if (value == true) {
                (fragment.activity as? MainActivity)?.showMessage(fragment.getString(R.string.pdp_login_required))
            }
            // Any change reloads the order form, whatever the value.
            2 -> model.refreshOrderForm()
            3 -> (value as? String)?.let { binding.appCompatTextViewQuantityResume.text = it }
            4 -> if (value == true) binding.highDemandText.visibility = View.VISIBLE
            // Hides the notice only when neither the high-demand view model nor the product
            // model's own notice still asks for it.
            5 -> if (value == true && fragment.highDemandViewModel.isHighDemand.value != true &&
                model.highDemandNotice.value != true
            ) {
                binding.highDemandText.visibility = View.GONE
            }
            6 -> binding.similarProductsList.visibility =
                if ((value as? List<*>).isNullOrEmpty()) View.GONE else View.VISIBLE
            7 -> {
                @Suppress("UNCHECKED_CAST")
                val errors = value as? List<ServiceError> ?: emptyList()
                binding.shimmerLayout.visibility = View.GONE
                binding.errorText.text = errors.firstOrNull()?.message ?: ""
                binding.errorText.visibility = if (errors.isEmpty()) View.GONE else View.VISIBLE
            }
            8 -> binding.errorText.visibility = View.GONE
        }
    }
}
