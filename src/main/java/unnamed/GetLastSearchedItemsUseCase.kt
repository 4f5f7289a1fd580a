package unnamed

import android.content.Context

/** The last coupon searches, newest first. */
class GetLastSearchedItemsUseCase(val context: Context) {
    val preferences = PreferenceStorage

    fun execute(): List<String> = preferences.getLastSearchedList(context)
}
