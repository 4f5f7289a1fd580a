package unnamed

import androidx.lifecycle.ViewModel

/**
 * Unit limits per product category: a selection of a quantity is let through only while no
 * category it belongs to has a limit below it. Written for NewMyDiscountCartViewModel before the
 * lobby's version existed; the lobby's one replaces it.
 */
class ControlUnitViewModel : ViewModel() {
    /** Maximum units per category id; categories without an entry are unlimited. */
    val limits: MutableMap<String, Int> = mutableMapOf()
    val limitExceeded = MutableLiveData<Event<String>>()

    /** The categories the current product belongs to, for checks made without a list. */
    var currentCategories: List<String> = emptyList()

    fun updateCategories(categoryIds: List<String>?) {
        currentCategories = categoryIds ?: emptyList()
    }

    /** (quantity, categories, then): runs then when the quantity is within every limit. */
    fun categoryValidator(): SelectionCallback<Int, List<String>, () -> Unit, Unit> = { quantity, categories, then ->
        val exceeded = categories.ifEmpty { currentCategories }.firstOrNull { category ->
            limits[category]?.let { quantity > it } == true
        }
        if (exceeded == null) then() else limitExceeded.l(Event(exceeded))
    }
}
