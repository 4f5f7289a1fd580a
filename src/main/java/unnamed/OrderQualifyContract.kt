package unnamed

/** The URLs of the order-rating service. */
interface OrderQualifyContract {
    fun getApiOrderQualify(environmentConfig: Environment): String
    fun getOrderQualificationUrl(environmentConfig: Environment): String
    fun getCheckOrderQualificationUrl(environmentConfig: Environment, orderId: String): String
}
