package com.syverio.appcompania.viewmodels.wallet

import androidx.lifecycle.MutableLiveData
import unnamed.BaseViewModel
import unnamed.CitiesAdapter
import unnamed.CityListActions
import unnamed.CityListState
import unnamed.Event
import unnamed.GetCitiesUseCase
import unnamed.ServiceError
import unnamed.UiResult

class WalletListCitiesViewModel(
    private val getCitiesUseCase: GetCitiesUseCase
) : BaseViewModel(), CityListActions.Listener, GetCitiesUseCase.Listener {

    /**
     * The adapter starts empty and reports taps back to onCitySelected.
     */
    var citiesAdapter = CitiesAdapter(emptyList(), this)
    var selectedCities = listOf<String>()
    // The screen reads the load as an Event (handled once) of the cities' UiResult.
    val cityListState = MutableLiveData<Event<UiResult<List<String>>>>()
    /** The city tapped, handed back to the form once. */
    val selectedCity = MutableLiveData<Event<CityListState.CitySelected>>()
    /** The use case the screen loads the cities through (its tokens and service). */
    val repository get() = getCitiesUseCase

    override fun onCitySelected(city: String) {
        selectedCity.value = Event(CityListState.CitySelected(city))
    }

    fun refreshCities() {
        // The adapter shows selectedCities, not the loaded list. Loaded cities arrive only through
        // cityListState.
        citiesAdapter.cities = selectedCities
        citiesAdapter.notifyDataChanged()
    }

    override fun onCitiesLoaded(cities: List<String>) {
        cityListState.value = Event(UiResult.SuccessWithData(CityListState.CitiesLoaded(cities).cities))
    }

    /** The screen's own load answered with the cities. */
    fun onCitiesSuccess(cities: List<String>) = onCitiesLoaded(cities)

    override fun onCitiesFailure(failure: List<ServiceError>?) {
        // A null failure is passed on as an empty list.
        cityListState.value = Event(UiResult.Error(CityListState.CitiesLoadFailure(failure ?: emptyList())))
    }
}
