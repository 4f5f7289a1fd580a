package unnamed

import java.util.Date
import java.util.concurrent.TimeUnit

// The server's time as last received (GetDateUseCase) and the clock that runs from it.

/** The server's time when it was last asked; null until then. */
var localServerTime: Date? = null

/** How far the server's clock is ahead of the device's, in milliseconds. */
var serverTimeOffset: Long = 0L

/** Now on the server's clock; null while the server's time is unknown. */
fun currentDate(): Date? = localServerTime?.let { Date(System.currentTimeMillis() + serverTimeOffset) }

/** An ISO-8601 UTC date in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (adds the millis and Z it lacks). */
fun cleanDate(date: String): String {
    val trimmed = date.trim().removeSuffix("Z")
    val withMillis = if (trimmed.length == 19) "$trimmed.000" else trimmed
    return "${withMillis}Z"
}

/** The countdown that [millis] milliseconds make. */
fun toChronometer(millis: Long, running: Boolean): ChronometerData = ChronometerData(
    TimeUnit.MILLISECONDS.toDays(millis),
    TimeUnit.MILLISECONDS.toHours(millis) % 24,
    TimeUnit.MILLISECONDS.toMinutes(millis) % 60,
    TimeUnit.MILLISECONDS.toSeconds(millis) % 60,
    running
)
