package unnamed

/** The healthy-life service's base URL: the `backend.url` setting of that environment, /healthylife. */
fun healthyLifeBaseUrl(environmentConfig: Environment): String = "${environmentConfig.baseUrl()}/healthylife"
