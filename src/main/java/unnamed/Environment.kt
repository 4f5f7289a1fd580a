package unnamed

import java.util.Properties

/**
 * Backend environment. The base URL of every environment is a setting: the system property
 * `backend.url`, else `backend.url` in the classpath resource `backend.properties`.
 */
enum class Environment {
    PROD, QA, DEV, DEMO, STAGE, STAGING, CERTI, SANDBOX, PROJECT, PRODUCTION, DEVELOPMENT, TEST,
    TESTING, AUDIT, UAT, PRO, DEV3, PROD_ASSUMED, STAGING_ASSUMED, SIT_ASSUMED, DEVELOP_ASSUMED;

    val baseUrl: String
        get() = baseUrl()

    fun baseUrl(): String = configuredBaseUrl()

    fun buildUrl(service: String): String = "${baseUrl()}/$service"

    companion object {
        private fun configuredBaseUrl(): String {
            System.getProperty("backend.url")?.let { return it.trimEnd('/') }
            val props = Properties()
            Environment::class.java.classLoader?.getResourceAsStream("backend.properties")?.use { props.load(it) }
            return props.getProperty("backend.url", "").trimEnd('/')
        }
    }
}
