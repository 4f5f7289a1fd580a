package unnamed

// The add-address screen's names for a session update's parts (UpdateSessionInput and its members).
typealias SessionUpdateRequest = UpdateSessionInput
typealias AddressWithLocation = CoordinateInput
typealias Neighborhood = CoordinateQuery
typealias Coordinates = GeoCoordinatesParam
