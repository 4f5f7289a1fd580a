package unnamed

import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersAddAddressViewModel

/** The add-address view model's answer when a changed address saved. */
class UpdateAddressSuccessCallback(private val viewModel: DeliveryOrdersAddAddressViewModel) : (List<Address>) -> Unit {
    override fun invoke(addresses: List<Address>) {
        viewModel.handleAddressList(addresses)
    }
}
