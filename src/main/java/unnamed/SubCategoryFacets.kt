package unnamed

/** Facets of a subcategory (the payload of getSubCategoryFacets). */
typealias SubCategoryFacets = FacetsResponse
