package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * The product page's cart action under way: which command it is, whether one is active, and the
 * quantity it ends with (commandResult) once applied.
 */
class CartCommandManager {
    var command: CartCommand = CartCommand.NO_COMMAND
        set(value) {
            field = value
            commandState.value = value
        }
    val isActive: Boolean get() = command != CartCommand.NO_COMMAND
    val commandState = MutableLiveData<CartCommand>(CartCommand.NO_COMMAND)
    val commandResult = MutableLiveData<Int>()

    /** The quantity the command ends with. */
    fun applyQuantity(quantity: Int) {
        commandResult.value = quantity
    }
}
