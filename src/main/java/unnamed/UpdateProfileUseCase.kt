package unnamed

import android.content.Context

/** Puts the user's profile into the local order form as its client data, when one is stored. */
class UpdateProfileUseCase(val orderFormRepository: OrderFormRepository) {

    fun update(context: Context, profile: UserProfile) {
        val orderForm = orderFormRepository.getLocalOrderForm(context) ?: return
        orderForm.clientProfileData = profile
        orderFormRepository.saveLocalOrderForm(context, orderForm)
    }
}
