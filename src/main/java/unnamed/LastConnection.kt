package unnamed

import kotlinx.serialization.Serializable

/** The client's last connection to the wallet: its date and hour. */
@Serializable
data class LastConnection(val date: String = "", val hour: String = "")
