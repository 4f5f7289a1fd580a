package repository.healthylife

internal fun HealthyLifeRepository.saveClientResult(
    enviroment:Environment,
    jsonResponse:String,
    api:HttpClient,
    success: ((SaveClient) -> Unit),
    failure:((List<ServiceError>) -> Unit)
){
    tracer.print(enviroment, jsonResponse)
    val response: SaveClientResponse =
        JsonCodec.decode(SaveClientResponse::class.java, json.module(), json, jsonResponse)
    val result = response.result
    // Success needs both an empty error list and a result. Otherwise failure runs, possibly with
    // no errors.
    if (response.errors.isEmpty() && result != null) {
        api.close()
        success(result)
    } else {
        api.close()
        failure(response.errors)
    }

}
