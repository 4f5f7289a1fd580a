package unnamed

import com.syverio.appcompania.views.fashion.fragments.FashionPdpFragment

/** A quantity chosen in the picker: the product page adds that many. */
class QuantityPickerListener(private val fragment: FashionPdpFragment) : (Int) -> Unit {
    override fun invoke(quantity: Int) {
        fragment.fashionPdpViewModel.selectedQuantity = quantity
        fragment.fashionPdpViewModel.quantityTextState.value = "$quantity und"
    }
}
