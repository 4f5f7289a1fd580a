package unnamed

/** Where the product list's view model sends the screen (no target is sent yet). */
sealed class NavigationTarget
