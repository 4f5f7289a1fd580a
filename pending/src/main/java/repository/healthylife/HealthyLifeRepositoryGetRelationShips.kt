package repository.healthylife

internal fun HealthyLifeRepository.getRelationShipsResult(
    enviroment:Environment,
    jsonResponse:String,
    api:HttpClient,
    success: ((RelationShips) -> Unit),
    failure:((List<ServiceError>) -> Unit)
){
    // The raw response is traced before decoding.
    tracer.print(enviroment, jsonResponse)
    val response: RelationShipsResponse =
        JsonCodec.decode(RelationShipsResponse::class.java, json.module(), json, jsonResponse)
    // Any returned error means failure. api is closed before either callback runs.
    if (response.errors.isEmpty()) {
        api.close()
        success(response.result)
    } else {
        api.close()
        failure(response.errors)
    }

}
