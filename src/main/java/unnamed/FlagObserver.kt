package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.views.myshopping.fragments.MyShoppingPLPFragment

/** The fashion home's parametrization arrived: a redirect to fashion goes there. */
class FlagObserver<T>(private val fragment: MyShoppingPLPFragment, private val isPdp: Boolean, private val index: Int) : Observer<T> {
    override fun onChanged(value: T) {
        if (value != null) fragment.navigateToFashionHome()
    }
}
