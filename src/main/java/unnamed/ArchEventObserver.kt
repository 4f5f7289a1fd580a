package unnamed

import androidx.lifecycle.Observer
import timber.log.Timber

/** Observer of one-time events: onUnhandledContent hears each event's content once. */
abstract class ArchEventObserver<T> : Observer<Event<T>?> {

    abstract fun onUnhandledContent(content: T)

    override fun onChanged(value: Event<T>?) {
        value?.consumeEvent { onUnhandledContent(it) }
    }

    fun info(message: String) {
        Timber.tag("fragments").i(message)
    }
}
