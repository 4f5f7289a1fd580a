package unnamed

import kotlinx.serialization.Serializable

/** An order form: its id and the sales channel, region and account it is bound to. */
@Serializable
data class AssociationResult(
    val orderFormId: String = "",
    val channelId: String = "",
    val regionId: String? = null,
    val salesAccountId: String? = null
) {
    /** The order form a sync returned, bound to its sales channel; clientData is empty. */
    constructor(orderFormId: String, channelId: Int, clientData: OrderFormCallback) :
        this(orderFormId, channelId.toString())
}
