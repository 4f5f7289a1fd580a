package unnamed

import android.content.Context

/** Where a coupon search is kept: the last-searches list of PreferenceStorage. */
class SaveKeyWordInSearchHistoryUseCase(val context: Context) {
    val preferences = PreferenceStorage
}
