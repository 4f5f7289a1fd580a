/*
 * Hands repository calls an HTTP client under several names, and its companion sends error text to
 * Crashlytics.
 */
package unnamed

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.ktor.client.HttpClient

/**
 * Hands a repository call its HTTP client, and sends error reports to Crashlytics.
 */
class CoroutineResultHelper(val result: Any? = Unit, private val httpClient: HttpClient? = null) {

    /**
     * Resolved on first read: the client given, else the shared HttpClients.client; the other
     * client getters return this value.
     */
    val client: HttpClient by lazy { httpClient ?: HttpClients.client }
    val defaultClient: HttpClient get() = client
    val cachedClient: HttpClient get() = client
    val cacheClient: HttpClient get() = client

    companion object {
        /**
         * Each read builds a new helper without its own client, so it uses the shared one.
         */
        val current: CoroutineResultHelper get() = CoroutineResultHelper()

        fun of(unit: Unit) = CoroutineResultHelper(unit)
        fun fromResult(unit: Unit) = CoroutineResultHelper(unit)
        fun getClients(unit: Unit) = CoroutineResultHelper(unit)

        /**
         * Wrapped in an Exception, the message is recorded as a non-fatal; logError only adds it
         * to the log.
         */
        fun recordError(message: String, crashlytics: FirebaseCrashlytics) {
            crashlytics.recordException(Exception(message))
        }

        fun logError(message: String, crashlytics: FirebaseCrashlytics) {
            crashlytics.log(message)
        }

        fun report(report: String, crashlytics: FirebaseCrashlytics) = sendReport(report, crashlytics)

        fun sendReport(report: String, crashlytics: FirebaseCrashlytics) {
            crashlytics.recordException(Exception(report))
        }
    }

    /** The client of one request, under the name the healthy-life repository reads it. */
    val coroutineContext: HttpClient get() = client
}
