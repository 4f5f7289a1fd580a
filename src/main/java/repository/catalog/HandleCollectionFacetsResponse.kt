/*
 * Decodes a collection-facets reply and calls success only when there are no errors and facets is
 * present; every other case goes to failure.
 */
package repository.catalog

import unnamed.ApiClient
import unnamed.CollectionFacets
import unnamed.CollectionFacetsResult
import unnamed.Environment
import unnamed.ServiceError

internal fun handleCollectionFacetsResponse(
    repository: CatalogRepository,
    environment: Environment,
    jsonResponse: String,
    api: ApiClient,
    success: (value: CollectionFacets) -> Unit,
    failure: (response: List<ServiceError>) -> Unit
) {
    repository.tracer.print(
        environment,
        jsonResponse
    )
    val json = repository.json
    val collectionFacetsResponse = json.decodeFromString<CollectionFacetsResult>(jsonResponse)
    // If errors is empty but facets is null, failure still runs and receives the empty errors
    // list.
    if (collectionFacetsResponse.errors.isEmpty()
        && collectionFacetsResponse.facets != null
    ) {
        api.close()
        success(collectionFacetsResponse.facets);
    } else {
        api.close()
        failure(collectionFacetsResponse.errors);
    }
}
