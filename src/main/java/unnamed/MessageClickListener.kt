package unnamed

import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel

/** A notice of the fashion product page tapped: it is shown as the page's cart message. */
class MessageClickListener(private val viewModel: FashionPdpViewModel) : (String) -> Unit {
    override fun invoke(message: String) {
        viewModel.cartMessage.value = message
    }
}
