package unnamed

import androidx.navigation.NavController

/** Navigation by an action id; name is the Directions call the action stands for (kept for reports). */
object FragmentStrings {
    fun navigate(actionId: Int, name: String, navController: NavController) {
        navController.navigate(actionId)
    }
}
