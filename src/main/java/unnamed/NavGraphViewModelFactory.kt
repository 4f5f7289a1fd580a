package unnamed

import android.app.Activity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavBackStackEntry
import com.syverio.appcompania.AppViewModelFactory

/**
 * HiltViewModelFactory(activity, navBackStackEntry) under the name the coupon detail uses: the
 * factory of the view models kept in a navigation graph's entry. Here the app's view-model factory
 * builds them (as the hiltNavGraphViewModels stand-in does).
 */
class NavGraphViewModelFactory(activity: Activity, navBackStackEntry: NavBackStackEntry) :
    ViewModelProvider.Factory by AppViewModelFactory(activity.application)
