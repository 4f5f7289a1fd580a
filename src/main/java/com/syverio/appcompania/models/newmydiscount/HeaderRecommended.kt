/*
 * Holds a nullable title and subtitle, both required constructor arguments without defaults.
 */
package com.syverio.appcompania.models.newmydiscount

data class HeaderRecommended(
    val title: String?,
    val subtitle: String?,
)
