package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A delivery address, as the profile service returns it and the order form keeps it. */
@kotlinx.serialization.Serializable
data class Address(
    @SerializedName("id") val id: String? = null,
    @SerializedName("addressId") val addressId: String? = null,
    @SerializedName("addressName") val addressName: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("receiverName") val receiverName: String? = null,
    @SerializedName("complement") val complement: String? = null,
    @SerializedName("neighborhood") val neighborhood: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("state") val state: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("number") val number: String? = null,
    @SerializedName("street") val street: String? = null,
    @SerializedName("postalCode") val postalCode: String? = null,
    @SerializedName("geoCoordinates") val geoCoordinates: List<Double>? = null,
    @SerializedName("addressType") val addressType: String? = null
) : Serializable {
    /** The address as one line: street address and complement. */
    val fullAddress: String?
        get() = listOfNotNull(address, complement).filter { it.isNotBlank() }.joinToString(" ").ifEmpty { null }
}
