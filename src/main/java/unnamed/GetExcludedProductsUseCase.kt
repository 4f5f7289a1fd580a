package unnamed

import android.content.Context

/** The products the customer took out of the frequent ones (stored preferences, "excludedProducts"). */
class GetExcludedProductsUseCase(val context: Context) {
    fun execute(): Set<String> =
        SharedPreferenceUtils.getPreferences(context).getStringSet("excludedProducts", emptySet()) ?: emptySet()
}
