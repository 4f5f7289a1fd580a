package unnamed

/** Whether the food section opens the new home or the classic one. */
sealed class NewFoodHomeState {
    data class Loaded(val showNewFoodHome: Boolean) : NewFoodHomeState()
    object Error : NewFoodHomeState()
}
