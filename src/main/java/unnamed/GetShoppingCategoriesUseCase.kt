package unnamed

/** Shopping categories use case that the splash screen is built with; it calls no member of it. */
class GetShoppingCategoriesUseCase
