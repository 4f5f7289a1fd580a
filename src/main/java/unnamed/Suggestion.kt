package unnamed

/** An entry of the edit-address form's lists (a department or a city): its id and the name shown. */
data class Suggestion(val id: String, val name: String) {
    override fun toString(): String = name
}
