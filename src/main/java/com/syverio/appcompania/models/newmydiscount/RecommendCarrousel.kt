/*
 * Holds a nullable title and see-more title, both required constructor arguments.
 */
package com.syverio.appcompania.models.newmydiscount

data class RecommendCarrousel(
    val title: String?,
    val seeMoreTitle: String?,
)
