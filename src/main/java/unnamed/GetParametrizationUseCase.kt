package unnamed

/** The fashion home's parametrization; callers collect repository.fetch(). */
class GetParametrizationUseCase(
    val repository: FashionParametrizationRepository = FashionParametrizationRepository()
)
