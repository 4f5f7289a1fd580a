package unnamed

import android.content.Context

/** Keeps the application context for code that has none at hand; building one stores it. */
class ContextProvider(context: Context) {
    init {
        current = context.applicationContext
    }

    companion object {
        var current: Context? = null
            private set
    }
}
