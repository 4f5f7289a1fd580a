package unnamed

import android.app.Application
import androidx.lifecycle.ViewModel

/**
 * Second base of the view models that are given the Application: they keep it themselves (many
 * as a public `application`), so this base is a plain ViewModel.
 */
open class BaseViewModel2(application: Application) : ViewModel()
