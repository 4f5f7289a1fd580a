package unnamed

/** The size guide service answered: its guide goes to the page, or its errors when it has none. */
class SizeGuideSuccess(private val callback: FashionGetSizeGuideUseCase.Callback) : (SizeGuideResponse) -> Unit {
    override fun invoke(response: SizeGuideResponse) {
        val guide = response.sizeGuide
        if (response.errors.isEmpty() && guide != null && guide.url.isNotEmpty()) callback.onSizeGuide(guide)
        else callback.onSharedError(response.errors)
    }
}
