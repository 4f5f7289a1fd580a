package unnamed

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.syverio.appcompania.AppViewModelFactory
import com.syverio.appcompania.viewmodels.home.HomeActivityViewModel
import com.syverio.appcompania.views.home.utilities.BottomNavigationVisibilityUtil

/**
 * Base of the app's fragments: their view models are built by the app's factory. A layout id
 * given makes it the fragment's view.
 */
abstract class BaseFragment(@LayoutRes contentLayoutId: Int = 0) : Fragment(contentLayoutId) {
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppViewModelFactory(requireActivity().application)

    /** While this screen shows, the home's bottom navigation is hidden. */
    fun checkIfViewIsShowing(lifecycle: Lifecycle, homeActivityViewModel: HomeActivityViewModel) =
        BottomNavigationVisibilityUtil.setVisibility(lifecycle, homeActivityViewModel, false)
}
