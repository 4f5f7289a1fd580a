package unnamed

import android.content.Context

/** Keeps the frequent products the customer picked (stored preferences, "selectedFrequentProducts"). */
class SetSelectedFrequentProductsUseCase(val context: Context) {
    fun execute(itemIds: List<String>) {
        SharedPreferenceUtils.getPreferences(context).edit()
            .putStringSet("selectedFrequentProducts", itemIds.toSet()).apply()
    }
}
