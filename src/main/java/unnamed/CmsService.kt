package unnamed

/** The CMS service: the base URL of a partner's CMS pages. */
interface CmsService {
    fun getApiCMS(environmentConfig: Environment, partnerId: String): String
}
