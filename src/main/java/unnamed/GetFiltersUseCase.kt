/*
 * Builds a filter request from a product list's link and its comma-separated map and calls
 * CatalogRepository.getFilters. It flattens the returned facets into one list for the Listener.
 * Errors reach the Listener unchanged.
 */
package unnamed

import com.syverio.appcompania.models.fashion.FilterPlp
import com.syverio.appcompania.models.fashion.FilterValuePlp
import repository.catalog.CatalogRepository

/**
 * The filters of a product list: the link and its map (category-1,category-2,…, brand or
 * productClusterIds) name the department, category, subcategory or brand asked for with
 * Catalog.getFilters; each facet becomes a FilterPlp per value.
 */
class GetFiltersUseCase(val catalogRepository: CatalogRepository) {

    interface Listener {
        fun onFiltersLoaded(listFilter: ArrayList<FilterPlp>)
        fun onFiltersError(listSharedError: List<ServiceError>)
    }

    fun getFilters(
        iaccessToken: String,
        accessToken: String,
        vtexSegment: String,
        searchKeyword: String,
        link: String,
        map: String,
        requestId: String,
        listener: Listener
    ) {
        val levels = map.split(',')
        val parts = link.split('/')
        // Each name in map points at the link segment with the same index: link "mercado/lacteos"
        // with map "category-1,category-2" gives "mercado" and "lacteos". A name missing from map
        // (index -1) or past the last segment gives "".
        fun level(name: String): String = levels.indexOf(name).let { if (it in parts.indices) parts[it] else "" }
        // Without a category-1 segment the search keyword takes its place; without
        // productClusterIds in map, the whole link is sent in that position.
        catalogRepository.getFilters(
            Environment.PROD, iaccessToken, accessToken, "exito", vtexSegment,
            level("category-1").ifEmpty { searchKeyword }, level("category-2"), level("category-3"),
            level("brand"), if (levels.contains("productClusterIds")) level("productClusterIds") else link,
            { filters ->
                val list = ArrayList<FilterPlp>()
                // One FilterPlp per facet value; its third argument is the facet's key, or its
                // name when the key is null.
                filters.facets.forEach { facet ->
                    facet.values.forEach { value ->
                        list.add(FilterPlp(facet.name, FilterValuePlp(name = value.name, key = facet.key, value = value.link), facet.key ?: facet.name))
                    }
                }
                listener.onFiltersLoaded(list)
            },
            { errors -> listener.onFiltersError(errors) }
        )
    }
}
