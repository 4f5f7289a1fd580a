package unnamed

/** The directions text of an order-form comment: "Talla M Indicaciones: 'sin cebolla'" gives "sin cebolla". */
fun String.cleanComment(): String = substringAfter("Indicaciones:").trim().substringAfter("'").substringBefore("'")
