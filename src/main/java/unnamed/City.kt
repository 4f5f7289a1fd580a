package unnamed

import kotlinx.serialization.Serializable

/** A city where orders are delivered or picked up, with its department. */
@Serializable
data class City(
    val code: String = "",
    val cityName: String = "",
    val postalCode: String? = null,
    val departmentId: String = ""
) {
    /** The name, as the store-choice screen's list shows it. */
    override fun toString(): String = cityName
}
