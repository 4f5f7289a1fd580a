package unnamed

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel

/** Base of the wallet's view models: built with the Application, which they read texts from. */
open class AppViewModel(app: Application) : AndroidViewModel(app) {
    val context: Context get() = getApplication()
}
