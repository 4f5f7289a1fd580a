package unnamed

/**
 * The answer of the coverage-and-coordinates lookup as the delivery-method screens read it: the
 * coordinates (coordinateX the longitude, coordinateY the latitude) and the street looked up;
 * GeoCoordinatesAddress() stands for an address saved without the lookup.
 */
data class GeoCoordinatesAddress(
    val coordinateX: String = "0",
    val coordinateY: String = "0",
    val address: String = ""
) {
    val latitude: String get() = coordinateY
    val longitude: String get() = coordinateX
}
