package unnamed

import com.syverio.appcompania.viewmodels.deliverymethods.DeliveryOrdersAddAddressViewModel

/** The add-address view model's answer when a changed address refused. */
class UpdateAddressErrorCallback(private val viewModel: DeliveryOrdersAddAddressViewModel) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) {
        viewModel.handleUpdateError(errors, "updateAddress")
    }
}
