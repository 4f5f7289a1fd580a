package com.syverio.appcompania.viewmodels.wallet

import unnamed.BaseViewModel
import unnamed.CitiesAdapter
import unnamed.CityListActions
import unnamed.CityListState
import unnamed.GetCitiesUseCase
import unnamed.LiveValue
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
    val cityListState = LiveValue<UiResult<CityListState>>()

    override fun onCitySelected(city: String) {
        cityListState.value = UiResult(CityListState.CitySelected(city))
    }

    fun refreshCities() {
        // The adapter shows selectedCities, not the loaded list. Loaded cities arrive only through
        // cityListState.
        citiesAdapter.cities = selectedCities
        citiesAdapter.notifyDataChanged()
    }

    override fun onCitiesLoaded(cities: List<String>) {
        cityListState.value = UiResult(CityListState.CitiesLoaded(cities))
    }

    override fun onCitiesFailure(failure: List<ServiceError>?) {
        // A null failure is passed on as an empty list.
        cityListState.value = UiResult(CityListState.CitiesLoadFailure(failure ?: emptyList()))
    }
}
