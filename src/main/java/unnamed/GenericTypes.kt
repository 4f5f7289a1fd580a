package unnamed

import android.content.Context

/** The send screen's contacts-permission reader, built with the app's context. */
class GenericTypes(val context: Context)
