package unnamed

import kotlinx.serialization.Serializable

/** Response of availablelocations for a city: its stores in data.content.dependencies, or errors. */
@Serializable
data class DependenciesResponse(
    val errors: List<ServiceError> = emptyList(),
    val data: Data? = null
) {
    val dependencies: List<Dependency> get() = data?.content?.dependencies.orEmpty()

    @Serializable
    data class Data(
        val content: Content = Content()
    )

    @Serializable
    data class Content(
        val dependencies: List<Dependency> = emptyList()
    )
}
