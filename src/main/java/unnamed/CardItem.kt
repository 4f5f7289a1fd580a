package unnamed

import kotlinx.serialization.Serializable

/** An enrolled card: its id, franchise, last digits and BIN. */
@Serializable
data class CardItem(val id: String = "", val franchise: String = "", val lastDigits: String = "", val bin: String = "")
