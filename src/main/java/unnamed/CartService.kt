package unnamed

/** Contract of the cart repository: the base URL of the cart service for an environment. */
interface CartService {
    fun getApiCart(enviromentConfig: Environment): String
}
