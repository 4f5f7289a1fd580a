package unnamed

import androidx.lifecycle.Lifecycle
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

/**
 * A screen's binding of the home's view model to its lifecycle: while the screen is resumed the
 * home's bottom navigation is shown or hidden (BottomNavigationVisibilityUtil.setVisibility). The
 * name arguments only label the values for their null checks.
 */
object LifecycleBindings {
    fun bindHomeViewModel(
        lifecycle: Lifecycle,
        lifecycleName: String,
        homeActivityViewModel: HomeActivityViewModel,
        viewModelName: String,
        receiver: Any?,
        visible: Boolean
    ) = BottomNavigationVisibilityUtil.setVisibility(lifecycle, homeActivityViewModel, visible)
}
