package unnamed

import android.content.Context

/** A wallet home's use case, built with the app's context (its screen reads what it needs). */
class GetTextButtonSendMoneyUseCase(val context: Context)
