package unnamed

import android.view.View
import androidx.lifecycle.Observer
import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment

/**
 * Items of the fashion product page: 0 whether sellers offer it (the buttons hidden when none),
 * 1 a cart line to update (one more or one less), 2 the product could not be loaded (the error view).
 */
class PdpItemObserver(private val fragment: FashionPdpFragment, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val binding = fragment.binding
        when (kind) {
            0 -> if (value == false) fragment.hideProductSections()
            1 -> (value as? OrderItem)?.let { fragment.cartViewModel.updateItem(it) }
            2 -> if (value == true) {
                fragment.showErrorState()
                fragment.hideProductSections()
                binding.contentLayout.visibility = View.GONE
                binding.errorView.root.visibility = View.VISIBLE
            }
        }
    }
}
