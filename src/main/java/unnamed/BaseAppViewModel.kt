package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** Base of the view models that keep the Application. */
open class BaseAppViewModel(application: Application) : AndroidViewModel(application)
