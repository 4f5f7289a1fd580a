package unnamed

/** Whether the number is there and above zero. */
fun Int?.isGreaterThanZero(): Boolean = this != null && this > 0
