/*
 * Pairs the tab configuration list with department search strings, both defaulting empty.
 */
package com.syverio.appcompania.models.fashion

data class FashionParametrization(
    var configurationTab: List<FashionParametrizationTabs> = listOf(),
    var departmentSearch: List<String>? = listOf()
)
