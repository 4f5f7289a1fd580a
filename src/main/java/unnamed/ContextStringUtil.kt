package unnamed

import android.content.Context

/** Values read from the app's stored state. */
object ContextStringUtil {
    /** The local order form's id, or null when no local order form is stored. */
    fun getOrderFormId(context: Context): String? = OrderFormRepository().getLocalOrderForm(context)?.orderFormId
}
