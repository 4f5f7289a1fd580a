package unnamed

import android.content.Context

/** A wallet home's use case, built with the app's context (its screen reads what it needs). */
class GetSendMoneyMessageUseCase(val context: Context)
