package unnamed

/** The address a header shows: its text, department and city (a change of any counts as a new address). */
data class AddressData(
    val title: String? = null,
    val department: String? = null,
    val city: String? = null
)
