package unnamed

import android.content.Context

/** Where the chosen sales channel is kept: "salesChannel" in the app's data storage. */
class SalesChannelProvider(context: Context) {
    val storage = StorageDataHelper(context)
}
