package unnamed

import kotlinx.serialization.Serializable

/** A department (region) with its cities. */
@Serializable
data class Department(
    val id: String = "",
    val name: String = "",
    val cities: List<City> = emptyList()
) {
    /** The name, as the address form's list shows it. */
    override fun toString(): String = name
}
