/*
 * Each download call starts its own thread that fetches the URL over HttpURLConnection and streams
 * the body into the destination in 8 KB chunks. Progress is posted to the main thread after each
 * chunk when a length is known, then the file path or the exception is posted once.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a PDF to a file on a background thread; the listener hears the progress and the result
 * on the main thread.
 */
class PdfDownloader(private val listener: Listener) {

    interface Listener {
        fun onFileReady(filePath: String, url: String)
        fun onFailure(e: Exception)
        fun onProgress(bytes: Int, total: Int)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(url: String, destination: File) {
        Thread {
            try {
                fetch(url, destination)
                mainHandler.post { listener.onFileReady(destination.absolutePath, url) }
            } catch (e: Exception) {
                // Removes the partly written file, so a failure leaves no truncated PDF at the
                // destination.
                destination.delete()
                mainHandler.post { listener.onFailure(e) }
            }
        }.start()
    }

    private fun fetch(url: String, destination: File) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (connection.responseCode !in 200..299) {
                throw IOException("HTTP ${connection.responseCode} for $url")
            }
            val total = connection.contentLength
            destination.parentFile?.mkdirs()
            connection.inputStream.use { input ->
                destination.outputStream().use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    var bytes = 0
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        bytes += read
                        // contentLength is -1 when the server sends no length, and then no
                        // progress is posted.
                        if (total > 0) {
                            // Copies the running count, because the posted lambda runs later and
                            // would otherwise read bytes as it stands by then.
                            val downloaded = bytes
                            mainHandler.post { listener.onProgress(downloaded, total) }
                        }
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT_MS = 30_000
        private const val BUFFER_SIZE = 8 * 1024
    }
}
