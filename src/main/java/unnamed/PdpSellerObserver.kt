package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment

/**
 * Sellers on the fashion product page: 0 the variant's sellers (the first one's name under the
 * price), 1 the order form's sellers answered (the header's address read again), 2 shipping hidden.
 */
class PdpSellerObserver(private val fragment: FashionPdpFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        when (kind) {
            0 -> (value as? List<*>)?.filterIsInstance<Seller>()?.firstOrNull()?.sellerName?.let { binding.messageText.text = it }
            1 -> binding.deliveryHeader.getAddress()
            2 -> binding.freeShippingText.visibility = if (value == true) View.GONE else binding.freeShippingText.visibility
        }
    }
}
