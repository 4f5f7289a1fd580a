package unnamed

import android.content.Context
import androidx.lifecycle.MutableLiveData

/** Puts the user's profile into the local order form as its client data, when one is stored. */
class UpdateProfileUseCase(val orderFormRepository: OrderFormRepository) {

    /** Code logins whose session is still to open: a screen opens it, then calls update. */
    val pendingLogins = MutableLiveData<ClientProfileData>()

    /** After a code login: hands the login (its auth cookie) on to the screen that opens its session. */
    operator fun invoke(data: ClientProfileData) {
        pendingLogins.postValue(data)
    }

    fun update(context: Context, profile: UserProfile) {
        val orderForm = orderFormRepository.getLocalOrderForm(context) ?: return
        orderForm.clientProfileData = profile
        orderFormRepository.saveLocalOrderForm(context, orderForm)
    }
}
