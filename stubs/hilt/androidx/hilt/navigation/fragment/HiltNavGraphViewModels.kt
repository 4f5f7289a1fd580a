// Stand-in for androidx.hilt:hilt-navigation-fragment (its artifact is not served by the
// registry): hiltNavGraphViewModels gives the view model scoped to the back-stack entry of the
// named navigation graph, built by the app's view-model factory.
package androidx.hilt.navigation.fragment

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.AppViewModelFactory

inline fun <reified VM : ViewModel> Fragment.hiltNavGraphViewModels(@IdRes navGraphId: Int): Lazy<VM> {
    val backStackEntry by lazy { findNavController().getBackStackEntry(navGraphId) }
    return createViewModelLazy(
        VM::class,
        { backStackEntry.viewModelStore },
        { backStackEntry.defaultViewModelCreationExtras },
        { AppViewModelFactory(requireActivity().application) }
    )
}
