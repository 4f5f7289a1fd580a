package unnamed

/** What the cities list tells its owner. */
interface CityListActions {
    interface Listener {
        /** A city of the list was tapped. */
        fun onCitySelected(city: String)
    }
}
