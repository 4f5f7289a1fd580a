package unnamed

import android.content.Context

/** What the cache database's driver is opened with: the app's context. */
class DriverFactory(val context: Context)
