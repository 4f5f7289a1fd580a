package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/** A product card's details tapped (its position): it becomes the selected item. */
class SharedObserver<T>(private val viewModel: MyShoppingPLPViewModel, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        viewModel.selectedItemIndex = value as? Int ?: return
    }
}
