package unnamed

import kotlinx.serialization.Serializable

/** Body of getbrandsegment: the user's document, with an id for this request. */
@Serializable
data class GetSegmentRequest(
    val documentNumber: Long = 0,
    val documentType: String = "",
    val transactionId: String = ""
)
