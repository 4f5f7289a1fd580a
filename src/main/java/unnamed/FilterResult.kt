package unnamed

import com.syverio.appcompania.models.fashion.FilterPlp

/** What the fashion filter sheet leaves: the filters ticked and the sort chosen (its label). */
data class FilterResult(val selectedFilters: List<FilterPlp>, val orderBy: String)
