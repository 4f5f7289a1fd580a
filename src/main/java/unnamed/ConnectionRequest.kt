package unnamed

import kotlinx.serialization.Serializable

/** Body of getlastconnection: the request's id, its data and the device's IP. */
@Serializable
data class ConnectionRequest(val requestId: String, val requestData: String, val ip: String)
