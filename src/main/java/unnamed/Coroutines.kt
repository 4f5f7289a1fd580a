package unnamed

import android.content.Context
import android.provider.Settings
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KType
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.SerializersModule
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

    fun bind(viewModel: ErrorReporter, screen: Screen) = trackScreen(viewModel, screen)

    /** The permissions the tracked screen asks for. */
    var permissionUseCase: GetPermissionUseCase? = null

    companion object {
        /** The client provider of a request started in scope. */
        fun resolve(scope: CoroutineScope): HttpClientProvider = HttpClientProvider()
        /** A new job for a view model's coroutine context. */
        fun newJob(): CompletableJob = Job()

        fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

        /** Runs the pre-sale legal information's load in scope, on dispatcher. */
        fun launchCoroutine(scope: CoroutineScope, dispatcher: CoroutineContext, block: LoadLegalInformationBlock): Job =
            scope.launch(dispatcher) { block(this) }

        fun launch(scope: CoroutineScope, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
            scope.launch(context, block = block)

        suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
            kotlinx.coroutines.withContext(context, block)

        /**
         * launch with its start mode as an ordinal of CoroutineStart (0 = DEFAULT); mask is the
         * default-arguments mask of the compiled call and is not used.
         */
        fun launch(
            scope: CoroutineScope,
            context: CoroutineContext,
            start: Int,
            block: suspend CoroutineScope.() -> Unit,
            mask: Int
        ): Job = scope.launch(context, CoroutineStart.values()[start], block)

        /** Switches to context once the result has been handled (the handling already ran). */
        suspend fun withContext(context: CoroutineContext, result: Unit) =
            kotlinx.coroutines.withContext(context) { result }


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
