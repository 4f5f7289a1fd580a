/*
 * Fetches the server's local date-time with the stored app tokens and parses it as a UTC timestamp
 * with milliseconds. It stores the date and its offset from the device clock in serverTimeOffset
 * and localServerTime before calling back.
 */
package unnamed

import android.content.Context
import repository.content.ContentRepository
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Asks the server for its time (with seconds) and keeps it as the clock of the countdowns. */
class GetDateUseCase(
    private val contentRepository: ContentRepository,
    private val context: Context
) {
    interface Callback {
        /** The server's date and its offset from the device's clock, in milliseconds. */
        fun onDateReceived(datePair: Pair<Date, Long>)
        fun onError(errors: List<ServiceError>)
    }

    operator fun invoke(callback: Callback) {
        // Without stored tokens (version 1), no request is made and onError gets a fixed error.
        val tokens = SharedPreferenceUtils.getAppTokens(context, 1)
            ?: return callback.onError(listOf(ServiceError("1", "Sesión no disponible")))
        contentRepository.getLocalDateTimeWithSeconds(
            Environment.PROD, tokens.iaccessToken, tokens.accessToken, "exito",
            { response ->
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
                // The pattern matches 'Z' only as literal text, so the zone must be set here;
                // otherwise the time would be read in the device's zone.
                format.timeZone = TimeZone.getTimeZone("UTC")
                // A string that does not fit the pattern gives null instead of throwing, and ends
                // in the error branch.
                val date = try {
                    format.parse(cleanDate(response.localDateTime.orEmpty()))
                } catch (e: ParseException) {
                    null
                }
                if (date == null) {
                    callback.onError(listOf(ServiceError("1", "Fecha del servidor no válida")))
                } else {
                    // Positive when the server is ahead: server 10:00:05.000 against device
                    // 10:00:00.000 gives 5000 ms.
                    serverTimeOffset = date.time - System.currentTimeMillis()
                    // Both shared values are set before the callback, so the callback can read
                    // them.
                    localServerTime = date
                    callback.onDateReceived(date to serverTimeOffset)
                }
            },
            { errors -> callback.onError(errors) }
        )
    }
}
