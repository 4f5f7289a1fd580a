package unnamed

import android.content.Context

/** What a service call is set up from: the app's context. */
class ServiceConfig(val context: Context)
