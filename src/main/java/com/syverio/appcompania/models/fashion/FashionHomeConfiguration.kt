/*
 * Bundles tab, subcategory and department-search lists with a default tab id; every field is
 * nullable and defaults to null.
 */
package com.syverio.appcompania.models.fashion

import java.util.ArrayList

data class FashionHomeConfiguration(
    var idParentsTabs: ArrayList<Int>? = null,
    var configurationTab: ArrayList<FashionConfigurationTab>? = null,
    var configurationSubCategory: ArrayList<FashionConfigurationSubcategory>? = null,
    var departmentSearch: ArrayList<String>? = null,
    var tabSelectDefault: Int? = null
)
