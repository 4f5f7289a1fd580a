package repository.healthylife

internal fun HealthyLifeRepository.saveFamilyGroupResult(
    enviroment:Environment,
    jsonResponse:String,
    api:HttpClient,
    success: ((SaveFamilyGroup) -> Unit),
    failure:((List<ServiceError>) -> Unit)
){
    tracer.print(enviroment, jsonResponse)
    val response: SaveFamilyGroupResponse =
        JsonCodec.decode(SaveFamilyGroupResponse::class.java, json.module(), json, jsonResponse)
    val result = response.result
    // api is closed on both branches before the callback, so callbacks must not reuse it.
    if (response.errors.isEmpty() && result != null) {
        api.close()
        success(result)
    } else {
        api.close()
        failure(response.errors)
    }

}
