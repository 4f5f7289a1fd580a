/*
 * A banner entry whose Parcelable code @Parcelize generates from the nullable constructor
 * properties.
 */
package com.syverio.appcompania.models.fashion

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FashionParametrizationBanners(
    val visible: Boolean?,
    val __editorItemTitle: String?,
    val position: Int?,
    val image: String?,
    val redirect: FashionParametrizationRedirect?
): Parcelable
