package unnamed

import androidx.lifecycle.Lifecycle
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

/** Ties the home's bottom navigation to a screen's lifecycle: shown (or hidden) while it is on. */
object ViewModelUtils {
    fun bindToLifecycle(
        lifecycle: Lifecycle,
        lifecycleName: String,
        homeActivityViewModel: HomeActivityViewModel,
        viewModelName: String,
        target: HomeActivityViewModel,
        visible: Boolean
    ) = BottomNavigationVisibilityUtil.setVisibility(lifecycle, target, visible)
}
