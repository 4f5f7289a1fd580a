package unnamed

import android.content.Context

/**
 * Clears the product comments kept on the device: the comments list ("localComments" in the
 * "data" preferences) and the comments of the local order form's lines.
 */
class CleanLocalCommentsFromOrderUseCase(
    private val context: Context,
    private val orderFormRepository: OrderFormRepository
) {

    fun execute() {
        SharedPreferenceUtils.getPreferences(context).edit().remove(LOCAL_COMMENTS).apply()
        val orderForm = orderFormRepository.getLocalOrderForm(context) ?: return
        @Suppress("UNNECESSARY_SAFE_CALL")
        val lines = orderForm.items?.add ?: return
        @Suppress("USELESS_CAST")
        if (lines.any { !(it.comments as String?).isNullOrEmpty() }) {
            lines.forEach { it.comments = "" }
            orderFormRepository.saveLocalOrderForm(context, orderForm)
        }
    }

    fun cleanLocalComments() = execute()

    companion object {
        const val LOCAL_COMMENTS = "localComments"
    }
}
