package unnamed

import com.syverio.appcompania.viewmodels.lists.ListDetailViewModel

/** The cart service's cart for the list screen's view model. */
class CartSuccessCallback(private val model: ListDetailViewModel) : (CartResponse) -> Unit {
    override fun invoke(response: CartResponse) = model.cartResponse.postValue(response)
}
