package unnamed

/** The user's document as the new stickers screen asks for its stickers with it. */
data class DocumentRequest(val documentNumber: Int, val documentType: Int)
