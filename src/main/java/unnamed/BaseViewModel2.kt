package unnamed

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/** Second base of the view models that need the Application. */
open class BaseViewModel2(application: Application) : AndroidViewModel(application)
