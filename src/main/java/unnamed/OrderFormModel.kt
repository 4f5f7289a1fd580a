package unnamed

/** The order form stored as JSON under the preference "orderForm" (read with Gson). */
data class OrderFormModel(
    val orderFormId: String? = null
)
