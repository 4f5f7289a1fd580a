package unnamed

import android.content.Context

/** A wallet screen's use case, built with the app's context (its screen reads what it needs). */
class GetItemsMenuHelpCenterUseCase(val context: Context)
