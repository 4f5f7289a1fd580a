package unnamed

import androidx.navigation.NavController

/** Navigates by an action of the current screen; label names the action (as the Directions would). */
object NavigationActions {
    fun navigate(actionId: Int, label: String, navController: NavController) = navController.navigate(actionId)
}
