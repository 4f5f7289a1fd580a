/*
 * Pairs a title with body text, and both default to empty strings.
 */
package com.syverio.appcompania.models.preventa

data class LegalInformationItem(
    var title: String = "",
    var body: String = ""
)
