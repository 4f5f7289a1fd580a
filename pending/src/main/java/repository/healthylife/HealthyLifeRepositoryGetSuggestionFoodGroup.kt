package repository.healthylife

internal fun HealthyLifeRepository.getSuggestionFoodGroupResult(
    enviroment:Environment,
    jsonResponse:String,
    api:HttpClient,
    success: ((SuggestionFoodGroup) -> Unit),
    failure:((List<ServiceError>) -> Unit)
){
    tracer.print(enviroment, jsonResponse)
    val response: SuggestionFoodGroupResponse =
        JsonCodec.decode(SuggestionFoodGroupResponse::class.java, json.module(), json, jsonResponse)
    // The local copy lets the null check below smart-cast it.
    val result = response.result
    // A null result with no errors still fails, passing an empty list.
    if (response.errors.isEmpty() && result != null) {
        api.close()
        success(result)
    } else {
        api.close()
        failure(response.errors)
    }

}
