package unnamed

import android.content.Context
import android.provider.Settings
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Screen tracking (an instance tells a screen's view model which screen its error reports come
 * from), kotlinx launch and withContext as plain functions (Coroutines.launch,
 * Coroutines.withContext), and the device's identity a session is opened with.
 */
class Coroutines {
    fun trackScreen(viewModel: ErrorReporter, screen: Screen) {
        viewModel.setScreen(screen)
    }

    fun track(viewModel: ErrorReporter, screen: Screen) = trackScreen(viewModel, screen)

    companion object {
        /** A new job for a view model's coroutine context. */
        fun newJob(): AppCoroutineContext = Job()

        fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

        fun launch(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
            scope.launch(context, block = block)

        suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
            kotlinx.coroutines.withContext(context, block)

        /** What the device sends to open a session: its id. */
        fun readSessionValue(context: Context): String? = deviceInfo.getDeviceId(context)

        val deviceInfo: DeviceInfo = DeviceInfo()
    }

    /** The device's identity. */
    class DeviceInfo {
        fun getDeviceId(context: Context): String? =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
