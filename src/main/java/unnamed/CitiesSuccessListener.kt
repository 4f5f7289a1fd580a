package unnamed

import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel
import kotlinx.coroutines.launch

/**
 * Cities answer of the high-demand check for store pickup. The first answer of a check holds the
 * cities under validation: the store's city is looked up in it (validateCity). When the city is
 * there, validateCity asks again and this second answer goes on to the dispatch conditions.
 */
class CitiesSuccessListener(private val viewModel: MyShoppingHighDemandViewModel) : (List<City>) -> Unit {

    override fun invoke(cities: List<City>) {
        viewModel.scope.launch {
            if (viewModel.counter > 0) {
                viewModel.counter = 0
                viewModel.getDispatchConditions()
                return@launch
            }
            viewModel.cities = cities.map { it.cityName }
            viewModel.currentCity = viewModel.city ?: ""
            val listed = viewModel.cities?.contains(viewModel.currentCity) == true
            viewModel.counter = if (listed) 1 else 0
            viewModel.validateCity()
        }
    }
}
