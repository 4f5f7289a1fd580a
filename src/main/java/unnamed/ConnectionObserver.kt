package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tells a screen whether the device is online when its view starts. */
class ConnectionObserver(
    private val context: Context,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val owner: LifecycleOwner
) {
    fun start(callback: (Boolean) -> Unit) {
        scope.launch(dispatcher) { callback(NetworkChecker.isConnected(context)) }
    }
}
