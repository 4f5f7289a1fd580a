/*
 * Holds a search keyword, empty by default, and optional department, category, subcategory, brand
 * and collection filters.
 */
package com.syverio.appcompania.models.common

data class SearchParams(
    var searchKeyWord:String = "",
    var department:String? = null,
    var departmentCategory:String? = null,
    var departmentSubcategory:String? = null,
    var idBrand: String? = null,
    var idCollection: String? = null
)
