package unnamed

import androidx.lifecycle.Lifecycle
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

/**
 * attach(lifecycle, "lifecycle", homeActivityViewModel, "homeActivityViewModel", homeActivityViewModel, visible):
 * the compiled null checks of BottomNavigationVisibilityUtil.setVisibility, then the call itself.
 */
object LifecycleHelpers {
    fun attach(lifecycle: Lifecycle, lifecycleName: String, viewModel: Any?, viewModelName: String, observer: Any?, visible: Boolean) {
        val homeActivityViewModel = checkNotNull(viewModel as? HomeActivityViewModel) { viewModelName }
        BottomNavigationVisibilityUtil.setVisibility(lifecycle, homeActivityViewModel, visible)
    }
}
