package unnamed

import kotlinx.serialization.Serializable

/** An order form: its id and the sales channel, region and account it is bound to. */
@Serializable
data class AssociationResult(
    val orderFormId: String = "",
    val channelId: String = "",
    val regionId: String? = null,
    val salesAccountId: String? = null,
    /** The user the order form belongs to, and the client data kept with it once stored. */
    val userId: String? = null,
    val clientProfileData: OrderFormClientData? = null
) {
    /** The order form as the lobby stores it: its id, its user and the client data. */
    constructor(orderFormId: String, userId: String?, clientProfileData: OrderFormClientData) :
        this(orderFormId, "", null, null, userId, clientProfileData)

    /** orderFormId under the name some screens read it by. */
    val id: String get() = orderFormId
    val associationId: String get() = orderFormId

    /** channelId as a number (1 when it is none). */
    val salesChannel: Int get() = channelId.toIntOrNull() ?: 1

    /** The order form a sync returned, bound to its sales channel; clientData is empty. */
    constructor(orderFormId: String, channelId: Int, clientData: OrderFormCallback) :
        this(orderFormId, channelId.toString())
}
