/*
 * Holds one banner's display text, navigation targets, optional start and end Timestamps and
 * promotion data as a mutable value object; no check ties these fields together, so any of them
 * may be left at its default.
 */
package com.syverio.appcompania.firebase.models

import com.google.firebase.Timestamp

data class FBNativeBanners(
    var title: String? = null,
    var imageURL: String? = null,
    var route: String? = null,
    var url: String? = null,
    var type: String? = null,
    var posCode: String? = null,

    var category: String?=null,
    var nameToShow: String?=null,
    var categoryNameToShow: String?=null,
    var department: String?=null,
    var brand: String?=null,
    var departmentNameToShow: String?=null,
    var subcategory: String?=null,
    @JvmField var isLicor: Boolean= false,
    var plu: String? = null,
    var idCollection: String? = null,
    var webViewURL: String? = null,
    var outOfServiceDescription: String? = null,
    var loginRequired: Boolean = false,

    var startDate: Timestamp?=null,
    var endDate: Timestamp?=null,

    var highDemandRequired: Boolean = false,

    var value: String = "",
    var containsFood: Boolean = false,
    var creativeName: String = "",
    var promotionId: String = "",
    var promotionName: String = "",
    var promotionItemId: String = "",
    @JvmField var isTextil: Boolean = false
)
