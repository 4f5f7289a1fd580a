package unnamed

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle

/** Joins an observer to a screen's lifecycle (the names are those checked for null, as Kotlin does). */
object ViewHelper {
    fun bindLifecycle(
        lifecycle: Lifecycle?, lifecycleName: String,
        observer: DefaultLifecycleObserver?, observerName: String,
        owner: DefaultLifecycleObserver, remove: Boolean
    ) {
        requireNotNull(lifecycle) { lifecycleName }
        requireNotNull(observer) { observerName }
        if (remove) lifecycle.removeObserver(owner) else lifecycle.addObserver(owner)
    }
}
