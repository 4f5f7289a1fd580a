/*
 * Orders DiscountHomeData objects by category title, ignoring letter case.
 */
package com.syverio.appcompania.viewmodels.newmydiscount

import com.syverio.appcompania.models.newmydiscount.DiscountHomeData

/**
 * Comparator for categories using its category title
 */
class CategoryTitleComparator : Comparator<Any> {
    /**
     * Both arguments must be DiscountHomeData or the cast throws ClassCastException.
     */
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues(
            (o1 as DiscountHomeData).categoryTitle.lowercase(),
            (o2 as DiscountHomeData).categoryTitle.lowercase()
        )
    }
}
