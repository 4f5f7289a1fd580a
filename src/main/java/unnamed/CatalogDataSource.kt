package unnamed

/** The catalog repository's contract under the name one of its parts declares. */
typealias CatalogDataSource = CatalogService
