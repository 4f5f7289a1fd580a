package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment

/**
 * Values of the fashion product page: 0 the cart's total (the header's count), 1 the product
 * loaded (its sections shown in place of the placeholders), 2 the badge shown or hidden.
 */
class PdpValueObserver(private val fragment: FashionPdpFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        val model = fragment.fashionPdpViewModel
        when (kind) {
            0 -> fragment.updateQuantityText()
            1 -> if (value == true) {
                fragment.showErrorState()
                binding.errorView.root.visibility = View.GONE
                binding.colorsLayout.visibility = if (model.hasColorsState.value == true) View.VISIBLE else View.GONE
                binding.sizesLayout.visibility = if (model.hasSizesState.value == true) View.VISIBLE else View.GONE
                binding.shareButton.visibility = View.VISIBLE
                binding.imageCounter.visibility = View.VISIBLE
                binding.detailsLayout.visibility = View.VISIBLE
            }
            2 -> fragment.loadProductImage()
        }
    }
}
