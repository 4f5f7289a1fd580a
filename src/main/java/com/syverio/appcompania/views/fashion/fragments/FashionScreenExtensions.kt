package com.syverio.appcompania.views.fashion.fragments

import com.syverio.appcompania.models.fashion.FashionParametrizationRedirect
import com.syverio.appcompania.models.fashion.FashionParametrizationRedirectType

/*
 * A redirect's getValue() and getCategoryRedirectType() as properties: the fashion screens read
 * them as `value` and `categoryRedirectType` (Kotlin makes no properties of a Kotlin class's getters).
 */
val FashionParametrizationRedirect.value: String get() = getValue()

val FashionParametrizationRedirect.categoryRedirectType: FashionParametrizationRedirectType
    get() = getCategoryRedirectType()

/*
 * The fashion list's header (FashionSearch) under the names the list calls: the address-changed
 * flag through get/set functions, and the search term shown in its search box.
 */
fun com.syverio.appcompania.views.fashion.utilities.FashionSearch.getCahngeAddress(): Boolean = cahngeAddress

fun com.syverio.appcompania.views.fashion.utilities.FashionSearch.setCahngeAddress(changed: Boolean) {
    cahngeAddress = changed
}

fun com.syverio.appcompania.views.fashion.utilities.FashionSearch.setSearchKeyword(keyword: String) {
    mBinding?.textInputLayout?.editText?.setText(keyword)
}
