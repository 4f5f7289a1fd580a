package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

/** A screen of the home: the home's bottom bar shown or hidden (visible) while the screen is showing. */
fun Fragment.observeLifecycle(lifecycle: Lifecycle, homeActivityViewModel: HomeActivityViewModel, visible: Boolean) =
    BottomNavigationVisibilityUtil.setVisibility(lifecycle, homeActivityViewModel, visible)
