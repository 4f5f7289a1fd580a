package unnamed

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/**
 * Navigates with [directions] only while the current destination is one of [ids], so a second
 * request made from a screen already left is dropped.
 */
fun NavController.navigateWithIds(ids: IntArray, directions: NavDirections) {
    val current = currentDestination?.id ?: return
    if (current in ids) navigate(directions)
}
