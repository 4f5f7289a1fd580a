package unnamed

import android.app.Application
import androidx.lifecycle.ViewModel

/** Base of the view models: built with the Application (or none), which each keeps as it needs. */
open class BaseViewModel(application: Application? = null) : ViewModel()
