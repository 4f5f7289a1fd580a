package unnamed

/** ActionOnlyNavDirections under its short name: q3(R.id.action_x) navigates by the action alone. */
typealias q3 = androidx.navigation.ActionOnlyNavDirections
