/*
 * One allied brand entry, with visibility, name, position, image and redirect, all nullable.
 */
package com.syverio.appcompania.models.fashion

data class FashionParametrizationAlliedBrands(
    val visible: Boolean?,
    val name: String?,
    val position: Int?,
    val image: String?,
    val redirect: FashionParametrizationRedirect?
)
