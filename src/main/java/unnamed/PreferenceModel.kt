package unnamed

/** A preference of the user kept for a screen: its key and value. */
data class PreferenceModel(
    val key: String = "",
    val value: String? = null
)
