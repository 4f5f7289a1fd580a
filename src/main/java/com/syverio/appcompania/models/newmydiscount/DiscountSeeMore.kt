package com.syverio.appcompania.models.newmydiscount

import java.io.Serializable
import unnamed.zt7

/**
 * Every field defaults to an empty string and stays mutable after construction.
 */
data class DiscountSeeMore(
    @zt7("id") var id: String = "",
    @zt7("title") var title: String = "",
    @zt7("icon") var icon: String = "",
    @zt7("department") var department: String = ""
): Serializable
