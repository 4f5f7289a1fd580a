/*
 * Describes one pickup point by name, coordinate list and address fields, and the caller must
 * supply pickupName and dependencyCode.
 */
package com.syverio.appcompania.models.preventa

data class PickUpPoints(
    var pickupName: String,
    var geoCoordinates: List<Double> = listOf(),
    var state: String = "",
    var street: String = "",
    var postalCode: String = "",
    var city: String = "",
    var dependencyCode: Int
)
