package unnamed

/** A countdown's remaining days, hours, minutes and seconds, and whether it is still running. */
data class ChronometerData(
    val days: Long,
    val hours: Long,
    val minutes: Long,
    val seconds: Long,
    val running: Boolean
)
