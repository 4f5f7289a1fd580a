package unnamed

/** The CMS service's base URL for an environment and partner. */
interface CmsService {
    fun getApiCMS(environmentConfig: Environment, partnerId: String): String
}
