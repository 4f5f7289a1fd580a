package unnamed

/** The character set the app encodes request values with. */
object AppEncodings {
    val DEFAULT_CHARSET = Charsets.UTF_8
}
