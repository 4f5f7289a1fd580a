package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

/** The screen hides the home's bottom navigation while its lifecycle is resumed (and gives it back on destroy). */
fun Fragment.bindHomeActivityViewModel(lifecycle: Lifecycle, homeActivityViewModel: HomeActivityViewModel) =
    BottomNavigationVisibilityUtil.setVisibility(lifecycle, homeActivityViewModel, false)
