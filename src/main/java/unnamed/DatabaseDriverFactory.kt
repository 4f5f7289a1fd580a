package unnamed

import android.content.Context

/** Where the shared cache database lives: the app's context opens it. */
class DatabaseDriverFactory(val context: Context)
