package unnamed

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Collects a view model's state flow while the screen's view is started, handing each value on. */
class StateCollector<T>(
    val context: Context,
    private val scope: CoroutineScope,
    private val state: Flow<T>,
    private val owner: LifecycleOwner
) {
    fun collect(onValue: (T) -> Unit) {
        scope.launch {
            owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                state.collect { onValue(it) }
            }
        }
    }
}
