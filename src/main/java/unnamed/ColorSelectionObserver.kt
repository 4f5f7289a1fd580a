package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel

/** A colour chosen on the fashion product page (kind 2): the variant of that colour and the size. */
class ColorSelectionObserver(private val viewModel: FashionPdpViewModel, private val kind: Int) : Observer<Int> {
    override fun onChanged(value: Int) {
        viewModel.selectedColor = viewModel.colors.getOrNull(value)?.color ?: return
        viewModel.onVariantChosen()
    }
}
