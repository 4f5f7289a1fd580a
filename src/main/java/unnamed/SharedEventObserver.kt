/*
 * Copies each emitted value into the view model's pay-only-with-Puntos-Colombia flag.
 */
package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/** A product card's Puntos Colombia details tapped. */
class SharedEventObserver<T>(private val viewModel: MyShoppingPLPViewModel, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        // A value that is not a Boolean sets the flag to null.
        viewModel.payOnlyWithPuntosColombia.value = value as? Boolean
    }
}
