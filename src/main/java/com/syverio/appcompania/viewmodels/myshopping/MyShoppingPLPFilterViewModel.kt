/*
 * Holds every PLP filter entry and publishes subsets of them to the filter screen. An entry with
 * null values stores, in itemsCheck, how many selected value entries share its name. Both
 * filtering methods first refresh those counts through updateItemsCheck, then refill filteredList
 * and ask the adapter to redraw.
 */
package com.syverio.appcompania.viewmodels.myshopping

import androidx.lifecycle.MutableLiveData
import com.syverio.appcompania.models.fashion.FilterPlp
import java.util.ArrayList
import org.jetbrains.annotations.NotNull
import unnamed.BaseViewModel
import unnamed.FilterAdapter

class MyShoppingPLPFilterViewModel : BaseViewModel() {

    @NotNull
    var filterList: ArrayList<FilterPlp> = ArrayList()

    @NotNull
    var filteredList : MutableLiveData<ArrayList<FilterPlp>> = MutableLiveData()

    @NotNull
    var adapterState : MutableLiveData<FilterAdapter> = MutableLiveData()

    @NotNull
    var selectedFilters : MutableLiveData<ArrayList<FilterPlp>>  = MutableLiveData()

    lateinit var currentFilterName : String

    init {
        currentFilterName = ""
    }

    fun filterByName(@NotNull name: String) {
        val filterList = filterList
        // With no adapter set, the name becomes the text "null". That text is not blank, so counts
        // are still recomputed, for entries named "null".
        this.updateItemsCheck(filterList, adapterState.value?.filterName.toString())

        val filteredList = ArrayList<FilterPlp>()

        filterList.forEach {
            // Keeps every entry without values plus the value entries of the requested name, e.g.
            // the name Marca keeps all count entries but only the options under Marca.
            if (
                (it.values != null && it.name == name)
                || (it.values == null)
            ) {
                filteredList.add(it)
            }
        }

        // The existing list, if any, is refilled in place and then set back as the value.
        this.filteredList.value?.clear()
        this.filteredList.value?.addAll(filteredList)
        this.filteredList.value = this.filteredList.value ?: filteredList

        adapterState.value?.notifyDataSetChanged()
    }

    fun updateItemsCheck(
        filterList: ArrayList<FilterPlp>,
        itemName: String?
    ) : ArrayList<FilterPlp> {
        var count = 0
        // A null or blank name leaves the list untouched. Otherwise, if two Marca value entries
        // are selected, each null-values Marca entry gets itemsCheck 2. The same list is returned,
        // changed in place.
        if (!itemName.isNullOrBlank()) {
            filterList.forEach {
                if (it.values != null && it.name == itemName && it.selected == true) {
                    count++
                }
            }

            filterList.forEach {
                if ((it.values == null) && (it.name == itemName)) {
                    it.itemsCheck = count
                }
            }
        }

        return filterList
    }

    fun filterItemsWithoutValues(
        @NotNull nameFilter : String
    ) {
        val filterList = filterList
        this.updateItemsCheck(filterList,nameFilter)

        val filteredList = ArrayList<FilterPlp>()

        // Only entries without values remain, so no value entries are shown.
        filterList.forEach {
            if (
                (it.values == null)
            ) {
                filteredList.add(it)
            }
        }

        this.filteredList.value?.clear()
        this.filteredList.value?.addAll(filteredList)
        this.filteredList.value = this.filteredList.value ?: filteredList

        adapterState.value?.notifyDataSetChanged()
    }
}
