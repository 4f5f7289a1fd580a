package unnamed

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Services offered with an order item (e.g. installation), as the order form stores them. */
data class Offerings(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("price") val price: Double? = null
) : Serializable
