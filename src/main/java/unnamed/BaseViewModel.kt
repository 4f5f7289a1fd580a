package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** Base of the view models that need the Application. */
open class BaseViewModel(application: Application) : AndroidViewModel(application)
