package unnamed

import android.app.Application
import androidx.lifecycle.ViewModel

/** Second base of the view models: built with the Application, which each keeps as it needs. */
open class BaseViewModel2(application: Application) : ViewModel() {
    /** Ends the view model's own coroutines (a view model with its own scope overrides it). */
    open fun cancelCoroutines() {}
}
