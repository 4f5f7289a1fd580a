package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import com.syverio.appcompania.AppViewModelFactory

/**
 * HiltViewModelFactory.create(context, navBackStackEntry) under its short name: the view-model
 * factory of a graph's back-stack entry. hilt-navigation is not served here, so it is the app's
 * factory, as the hiltNavGraphViewModels stand-in gives.
 */
object ViewModelFactories {
    fun create(activity: FragmentActivity, entry: NavBackStackEntry): ViewModelProvider.Factory =
        AppViewModelFactory(activity.application)
}
