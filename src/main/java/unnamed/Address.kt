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
    /** Whether the address is for this order only, its reference and its dependency code. */
    @SerializedName("isDisposable") var isDisposable: Boolean = false
    @SerializedName("reference") var reference: String? = null
    @SerializedName("dependencyCode") var dependencyCode: String? = null
    @SerializedName("isDefault") var isDefault: Boolean? = null

    /** The address as the order form's shipping data keeps it. */
    constructor(
        addressId: String?,
        addressType: String?,
        receiverName: String?,
        geoCoordinates: List<Double>?,
        isDisposable: Boolean,
        postalCode: String?,
        city: String?,
        state: String?,
        country: String?,
        street: String?,
        number: String?,
        neighborhood: String?,
        complement: String?,
        reference: String?,
        dependencyCode: String?
    ) : this(
        addressId = addressId,
        receiverName = receiverName,
        complement = complement,
        neighborhood = neighborhood,
        country = country,
        state = state,
        city = city,
        number = number,
        street = street,
        postalCode = postalCode,
        geoCoordinates = geoCoordinates,
        addressType = addressType
    ) {
        this.isDisposable = isDisposable
        this.reference = reference
        this.dependencyCode = dependencyCode
    }

    /** The address as one line: street address and complement. */
    val fullAddress: String?
        get() = listOfNotNull(address, complement).filter { it.isNotBlank() }.joinToString(" ").ifEmpty { null }

    /** The address as the lobby header shows it: street address (or street and number), then the city. */
    val formattedAddress: String?
        get() {
            val line = address?.takeIf { it.isNotBlank() }
                ?: listOfNotNull(street, number).filter { it.isNotBlank() }.joinToString(" # ").ifEmpty { null }
            return listOfNotNull(line, city?.takeIf { it.isNotBlank() }).joinToString(", ").ifEmpty { null }
        }

    /** The street address and the coordinates under the names the delivery-method screens read. */
    val addressLine: String? get() = address ?: street
    val coordinates: List<Double>? get() = geoCoordinates
}
