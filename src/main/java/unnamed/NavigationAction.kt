package unnamed

import androidx.navigation.ActionOnlyNavDirections

/** A navigation by an action id alone, with no arguments. */
typealias NavigationAction = ActionOnlyNavDirections
