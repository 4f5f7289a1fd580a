package com.syverio.appcompania.utilities.barcodedetection

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import stubs.camera.CameraCodes
import unnamed.CameraOverlay

/**
 * The screens' barcode reader: set up with the screen's lifecycle, the kind of code it reads and
 * what to do with a decoded code; startCamera starts reading. The camera is the device's part that
 * Robolectric lacks: its codes come from the stand-in source stubs.camera.CameraCodes. A code is
 * delivered on the main thread while reading is allowed (canScan) and the screen is started.
 */
class BarcodeFragmentImplementation {
    var canScan: Boolean = true
        set(value) {
            field = value
            if (value) deliver()
        }

    private var lifecycle: Lifecycle? = null
    private var decoded: ((String) -> Unit)? = null
    private var running = false
    private val main = Handler(Looper.getMainLooper())

    fun setupBarcodeReader(
        context: Context,
        lifecycle: Lifecycle,
        lifecycleOwner: LifecycleOwner,
        scope: CoroutineScope,
        type: Enum<*>,
        previewView: View,
        executorService: ExecutorService,
        providedOrientation: CameraOverlay? = null,
        decoded: (String) -> Unit
    ) {
        this.lifecycle = lifecycle
        this.decoded = decoded
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> deliver()
                Lifecycle.Event.ON_DESTROY -> {
                    stopCamera()
                    executorService.shutdown()
                }
                else -> {}
            }
        })
    }

    /** Starts reading codes; true once the camera runs. */
    fun startCamera(): Boolean {
        running = true
        CameraCodes.watch { main.post { deliver() } }
        deliver()
        return true
    }

    fun stopCamera() {
        running = false
        CameraCodes.watch(null)
    }

    /** The torch has no stand-in: nothing to switch. */
    fun enableTorch(on: Boolean) {}

    private fun deliver() {
        val started = lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) == true
        if (!running || !canScan || !started) return
        val code = CameraCodes.take() ?: return
        decoded?.invoke(code)
    }
}
