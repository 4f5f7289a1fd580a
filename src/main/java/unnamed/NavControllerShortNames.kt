package unnamed

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/** NavController.navigate(NavDirections) under its short name (m61.s(fragment).n(directions)). */
fun NavController.n(directions: NavDirections) = navigate(directions)
