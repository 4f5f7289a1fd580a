package unnamed

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Waits until the cart is in sync ([state] not false) while [owner] is started, then runs the
 * callback once.
 */
class CartSyncHelper(
    private val context: Context,
    private val scope: CoroutineScope,
    private val state: LiveData<Boolean?>,
    private val owner: LifecycleOwner
) {
    fun start(callback: () -> Unit) {
        var done = false
        scope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                if (!done && state.value == false) state.asFlow().first { it != false }
                if (!done) {
                    done = true
                    callback()
                }
            }
        }
    }
}
