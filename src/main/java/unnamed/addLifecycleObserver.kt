package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

/**
 * Adds [observer] to [lifecycle] (the compiled form of `lifecycle.addObserver(vm)`, with the names
 * of the checked values beside them); [nullable] false means neither may be null.
 */
fun addLifecycleObserver(
    lifecycle: Lifecycle?,
    lifecycleName: String,
    checked: Any?,
    checkedName: String,
    observer: LifecycleObserver?,
    nullable: Boolean
) {
    if (!nullable) {
        requireNotNull(lifecycle) { "$lifecycleName must not be null" }
        requireNotNull(checked) { "$checkedName must not be null" }
    }
    if (lifecycle != null && observer != null) lifecycle.addObserver(observer)
}
