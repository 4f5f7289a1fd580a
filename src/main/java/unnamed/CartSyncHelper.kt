package unnamed

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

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
                if (!done && state.value == false) {
                    awaitNotFalse()
                }
                if (!done) {
                    done = true
                    callback()
                }
            }
        }
    }

    private suspend fun awaitNotFalse() {
        var observer: Observer<Boolean?>? = null
        try {
            suspendCancellableCoroutine<Unit> { cont ->
                val o = Observer<Boolean?> { value ->
                    if (value != false && cont.isActive) cont.resume(Unit)
                }
                observer = o
                state.observeForever(o)
            }
        } finally {
            observer?.let { state.removeObserver(it) }
        }
    }
}
