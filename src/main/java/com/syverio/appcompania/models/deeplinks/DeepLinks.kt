/*
 * Plain value holder for a deep link and three related non-null strings.
 */
package com.syverio.appcompania.models.deeplinks

data class DeepLinks(
    val deep_link: String,
    val redirection_dp: String,
    val referrer_dp: String,
    val source_dp: String,
)
