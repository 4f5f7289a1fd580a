package unnamed

import com.google.gson.JsonParser

/** Reads fields of the local order form as it is stored (JSON). */
object OrderFormParser {
    /** The order form id of the stored JSON; empty when there is none or it cannot be read. */
    fun getOrderFormId(localOrderFormJson: String): String =
        try {
            JsonParser.parseString(localOrderFormJson).asJsonObject.get("orderFormId")?.asString ?: ""
        } catch (e: Exception) {
            ""
        }
}
