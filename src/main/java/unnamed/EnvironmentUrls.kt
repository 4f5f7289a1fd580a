package unnamed

/** Base URL of the security endpoints for an environment. */
object EnvironmentUrls {
    fun baseUrl(environment: Environment): String = "${environment.baseUrl()}/app/v1/security"
}
