package unnamed

import com.google.gson.reflect.TypeToken
import com.syverio.appcompania.models.myshopping.plp.PlpItem
import java.lang.reflect.Type

/** The type of a stored product list (ArrayList<PlpItem>) for Gson; y = getType. */
class sx7 : TypeToken<ArrayList<PlpItem>>() {
    val y: Type get() = type
}
