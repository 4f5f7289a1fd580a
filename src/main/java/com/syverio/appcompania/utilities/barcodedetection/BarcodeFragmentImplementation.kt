package com.syverio.appcompania.utilities.barcodedetection

import android.content.Context
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.BarcodeType

/**
 * The scanner of a screen's camera preview: once the camera starts, each code it reads is handed
 * to `decoded`.
 *
 * Stand-in for the camera (CameraX and ML Kit's scanner do not run under Robolectric): the
 * "camera" sees the code held by the system property `camera.code`, which a test or the start
 * command sets; with none set, nothing is read.
 */
class BarcodeFragmentImplementation {

    private var decoded: ((String) -> Unit)? = null
    private var scope: CoroutineScope? = null
    private var type: BarcodeType? = null
    var torchEnabled = false
        private set

    fun setupBarcodeReader(
        context: Context,
        lifecycle: Lifecycle,
        lifecycleOwner: LifecycleOwner,
        scope: CoroutineScope,
        type: BarcodeType,
        previewView: View,
        executorService: ExecutorService,
        providedOrientation: Int?,
        decoded: (String) -> Unit
    ) {
        this.decoded = decoded
        this.scope = scope
        this.type = type
    }

    /** Starts the camera; true when it runs (a reader was set up). What it sees is read at once. */
    fun startCamera(): Boolean {
        val onCode = decoded ?: return false
        val code = System.getProperty("camera.code")
        if (!code.isNullOrEmpty()) {
            scope?.launch(Dispatchers.Main) { onCode(code) }
        }
        return true
    }

    fun enableTorch(enabled: Boolean) {
        torchEnabled = enabled
    }
}
