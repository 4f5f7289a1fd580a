package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel

/** A size chosen on the fashion product page (kind 3): the variant of that size and the colour. */
class SizeSelectionObserver(private val viewModel: FashionPdpViewModel, private val kind: Int) : Observer<Int> {
    override fun onChanged(value: Int) {
        viewModel.selectedSize = viewModel.sizes.getOrNull(value)?.sizeName ?: return
        viewModel.onVariantChosen()
    }
}
