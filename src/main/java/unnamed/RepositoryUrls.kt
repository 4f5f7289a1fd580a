package unnamed

/**
 * The healthy-life service's endpoints (clients, family group, analysis), each built on
 * [healthyLifeBaseUrl]; the repository that implements it gives the paths.
 */
interface RepositoryUrls {
    fun deleteClientsUrl(environmentConfig: Environment, documenttype: Int, documentnumber: String): String
    fun deleteFamilyGroupUrl(environmentConfig: Environment, id: String): String
    fun getClientByIdUrl(environmentConfig: Environment, documenttype: Int, documentnumber: String): String
    fun getClientsUrl(environmentConfig: Environment): String
    fun getFamilyGroupByClientidUrl(environmentConfig: Environment, documenttype: String, documentnumber: String): String
    fun getFamilyGroupUrl(environmentConfig: Environment, id: String): String
    fun getSuggestionFoodGroupUrl(environmentConfig: Environment, idrange: String, idFoodGroup: String): String
    fun postAnalysisQueryUrl(environmentConfig: Environment): String
    fun postClientExistUrl(environmentConfig: Environment): String
    fun postSaveClientsUrl(environmentConfig: Environment): String
    fun postSaveFamilyGroupUrl(environmentConfig: Environment): String

    /** The family relationships a member may have (mother, son…) of that partner. */
    fun getRelationShipsUrl(environmentConfig: Environment, partnerId: String): String =
        "${healthyLifeBaseUrl(environmentConfig)}/familygroup/getrelationships/$partnerId"
}
