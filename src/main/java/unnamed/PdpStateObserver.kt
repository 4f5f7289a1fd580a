package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment

/**
 * States of the fashion product page: 0 the cart changed (the header's count; a change this page
 * made is synced with the cart service), 1 buying enabled (both buttons), 2 sold only in stores
 * (the buttons hidden).
 */
class PdpStateObserver(private val fragment: FashionPdpFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        when (kind) {
            0 -> {
                fragment.updateQuantityText()
                val cart = fragment.cartViewModel
                if (value == true && cart.cartUpdated) {
                    cart.cartUpdated = false
                    fragment.localOrderFormViewModel.syncOrderForm(false)
                }
            }
            1 -> {
                val enabled = value == true
                binding.addToCartButton.isEnabled = enabled
                binding.buyNowButton.isEnabled = enabled
            }
            2 -> if (value == true) {
                binding.addToCartButton.visibility = View.GONE
                binding.buyNowButton.visibility = View.GONE
            }
        }
    }
}
