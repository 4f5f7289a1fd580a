package unnamed

/** The wallet's cities list: a city picked, the cities loaded, or why they were not. */
sealed class CityListState {
    data class CitySelected(val city: String) : CityListState()
    data class CitiesLoaded(val cities: List<String>) : CityListState()
    data class CitiesLoadFailure(val failure: List<ServiceError>) : CityListState()
}
