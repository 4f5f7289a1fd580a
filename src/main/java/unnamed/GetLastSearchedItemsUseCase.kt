package unnamed

import android.content.Context

/** The last coupon searches, newest first. */
class GetLastSearchedItemsUseCase(val context: Context) {
    val preferences = PreferenceStorage
    val searchPreferences get() = preferences

    fun execute(): List<String> = preferences.getLastSearchedList(context)
}
