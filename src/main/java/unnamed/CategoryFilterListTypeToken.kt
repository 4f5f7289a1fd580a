package unnamed

import com.google.gson.reflect.TypeToken
import com.syverio.appcompania.models.fashion.FilterPlp

/** The stored list of category filters ("DataCategoryFilterList") as Gson reads it back. */
class CategoryFilterListTypeToken : TypeToken<ArrayList<FilterPlp>>()
