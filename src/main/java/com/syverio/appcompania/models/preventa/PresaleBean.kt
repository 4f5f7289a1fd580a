/*
 * Requires a legal item and a date, while pickup points may be null and radius defaults to 500.
 */
package com.syverio.appcompania.models.preventa

data class PresaleBean(

    val pickupPoints: List<PickUpPoints>? = null,
    val legal: LegalInformationItem,
    val radius : Int = 500,
    val presaleDate : String,

)
