package unnamed

import kotlinx.serialization.Serializable

/** A single address of an addresses answer ("data"), as the store-choice screen reads it. */
@Serializable
data class SingleAddress(
    val address: String? = null,
    val city: String? = null,
    val department: String? = null,
    val neighborhood: String? = null,
    val street: String? = null,
    val number: String? = null,
    val geoCoordinates: List<Double>? = null,
    val zipCode: String? = null,
    val country: String? = null,
    val region: String? = null
)
