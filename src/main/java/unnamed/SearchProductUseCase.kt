package unnamed

import repository.catalog.CatalogRepository

/** Searching the catalog's products (CatalogRepository.searchCategoryProducts), e.g. by a barcode. */
class SearchProductUseCase(val catalogRepository: CatalogRepository)
