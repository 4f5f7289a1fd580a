package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A flag shown on a product card (e.g. "nuevo", "oferta"), by its type. */
data class PlpItemFlag(
    @SerializedName("type") val type: String
) : Serializable
