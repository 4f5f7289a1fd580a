/*
 * Orders DiscountCategory objects by alias, ignoring letter case.
 */
package com.syverio.appcompania.viewmodels.newmydiscount

import com.syverio.appcompania.models.newmydiscount.DiscountCategory

/**
 * Comparator for categories using its category alias
 */
class CategoryAliasComparator : Comparator<Any> {
    /**
     * Both arguments must be DiscountCategory or the cast throws. A null alias counts as empty and
     * sorts first.
     */
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues(
            ((o1 as DiscountCategory).categoryAlias ?: "").lowercase(),
            ((o2 as DiscountCategory).categoryAlias ?: "").lowercase()
        )
    }
}
