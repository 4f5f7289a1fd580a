package unnamed

import androidx.lifecycle.Lifecycle
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

/** Shows or hides the home's bottom navigation while the screen of [lifecycle] is resumed. */
fun verifyLifecycleAndViewModel(
    lifecycle: Lifecycle,
    lifecycleName: String,
    viewModel: HomeActivityViewModel,
    viewModelName: String,
    homeActivityViewModel: HomeActivityViewModel,
    visible: Boolean
) = BottomNavigationVisibilityUtil.setVisibility(lifecycle, homeActivityViewModel, visible)
