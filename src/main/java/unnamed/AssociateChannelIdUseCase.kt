package unnamed

import android.content.Context
import com.syverio.appcompania.models.localorderform.LocalOrderForm
import repository.profile.ProfileRepository

/**
 * Binds an order form to the sales channel of the session on the backend
 * (associatechannelid/{orderFormId}) and keeps the association the backend answers with.
 */
class AssociateChannelIdUseCase(
    private val context: Context,
    val repository: ProfileRepository
) {

    fun associateChannelId(orderForm: LocalOrderForm?, tokens: AppTokens) {
        val orderFormId = orderForm?.orderFormId?.takeIf { it.isNotEmpty() } ?: return
        repository.asociateChannelID(
            Environment.PROD,
            tokens.iaccessToken,
            tokens.accessToken,
            orderFormId,
            "exito",
            { association -> SharedPreferenceUtils.saveOrderFormAssociation(association, context) },
            { errors -> println("associateChannelId: ${errors.firstOrNull()?.message}") }
        )
    }
}
