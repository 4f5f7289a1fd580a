package unnamed

import android.content.Context

/** What the local response cache is built from: the app's context. */
class CacheConfig(val application: Context)
