package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Collects [flow] with [block] while this owner is at least in [state] (started unless given). */
fun <T> LifecycleOwner.collectFlow(flow: Flow<T>, state: Lifecycle.State = Lifecycle.State.STARTED, block: suspend (T) -> Unit) {
    lifecycleScope.launch {
        repeatOnLifecycle(state) { flow.collect { block(it) } }
    }
}
