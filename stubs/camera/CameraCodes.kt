// Stand-in for the device camera and the barcode decoder behind it (CameraX preview and ML Kit
// barcode scanning), which Robolectric does not run: the code "in front of the camera" is set here
// by a test or the start command, and the app's barcode reader takes it as if it had decoded it.
package stubs.camera

import java.util.concurrent.ConcurrentLinkedQueue

object CameraCodes {
    private val codes = ConcurrentLinkedQueue<String>()
    private var listener: (() -> Unit)? = null

    /** Puts [code] in front of the camera: a running reader decodes it next. */
    fun show(code: String) {
        codes.add(code)
        listener?.invoke()
    }

    /** The next code in front of the camera, taken away once read; null when there is none. */
    fun take(): String? = codes.poll()

    fun peek(): String? = codes.peek()

    /** Nothing in front of the camera any more. */
    fun clear() = codes.clear()

    /** The reader that is told when a code is shown (one camera at a time); null stops telling. */
    fun watch(onShown: (() -> Unit)?) {
        listener = onShown
    }
}
