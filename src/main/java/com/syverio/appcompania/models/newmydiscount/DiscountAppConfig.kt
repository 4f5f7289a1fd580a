/*
 * Holds discount settings: two TTL values, both 10 by default, and a mutable view type defaulting
 * to regular.
 */
package com.syverio.appcompania.models.newmydiscount

data class DiscountAppConfig (
    val ttlMinGetDiscount:Long = 10,
    val ttlMinGetDiscountLobby:Long = 10,
    var viewType:String = "regular"
)
