package unnamed

import com.syverio.appcompania.viewmodels.lists.ListDetailViewModel

/** The cart service's failure for the list screen's view model. */
class CartErrorCallback(private val model: ListDetailViewModel) : (CartError) -> Unit {
    override fun invoke(error: CartError) = model.cartError.postValue(error)
}
