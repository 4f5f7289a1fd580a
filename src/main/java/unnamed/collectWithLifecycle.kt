/*
 * Ties a flow's collection to the owner's lifecycle. Collection starts each time the owner reaches
 * STARTED, is cancelled when it drops below, and restarts with a fresh collect.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Collects [flow] into [collector] while [owner] is started. */
fun <T> collectWithLifecycle(owner: LifecycleOwner, flow: Flow<T>, collector: FlowCollector<T>) {
    owner.lifecycleScope.launch {
        // repeatOnLifecycle suspends until the owner is destroyed, so the launched coroutine ends
        // only then.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { flow.collect(collector) }
    }
}
