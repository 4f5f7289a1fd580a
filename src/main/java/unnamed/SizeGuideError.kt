package unnamed

/** The size guide could not be read: the page hides it. */
class SizeGuideError(private val callback: FashionGetSizeGuideUseCase.Callback) : (List<ServiceError>) -> Unit {
    override fun invoke(errors: List<ServiceError>) = callback.onSharedError(errors)
}
