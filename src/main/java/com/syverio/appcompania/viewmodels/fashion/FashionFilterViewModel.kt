/*
 * Keeps the selected filters and exposes LiveData for filter lists and filter results to a filter
 * screen. Its one method keeps each filter header's selected-count in step with its options.
 */
package com.syverio.appcompania.viewmodels.fashion

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.fashion.FilterPlp
import unnamed.BaseViewModel
import unnamed.FilterResult

class FashionFilterViewModel(app: Application) : BaseViewModel(app) {
    var selectedFilters: ArrayList<FilterPlp> = arrayListOf();
    var filtersLiveData : MutableLiveData<ArrayList<FilterPlp>> = MutableLiveData()
    var updatedFiltersLiveData :  MutableLiveData<ArrayList<FilterPlp>> = MutableLiveData()
    var resultLiveData :  MutableLiveData<FilterResult> = MutableLiveData()

    /**
     * Counts the entries that have values, match name and are selected, then writes that count
     * into the itemsCheck of the same-named entries with null values. For example, with two of
     * three "Talla" options selected, the "Talla" header gets 2. The list is changed in place and
     * returned; a null or blank name leaves it untouched.
     */
    fun updateItemsCheck(filters: ArrayList<FilterPlp>, name: String?): ArrayList<FilterPlp> {
        if (name == null || name.isBlank()) return filters
        val itemsCheck = filters.count { it.values != null && it.name == name && it.selected }
        return filters.onEach { filter ->
            if (filter.values == null && filter.name == name) {
                filter.itemsCheck = itemsCheck
            }
        }
    }

}
