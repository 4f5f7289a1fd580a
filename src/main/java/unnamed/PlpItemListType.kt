package unnamed

import com.google.gson.reflect.TypeToken
import com.syverio.appcompania.models.myshopping.plp.PlpItem

/** The type of a stored product list (ArrayList<PlpItem>) for Gson. */
class PlpItemListType : TypeToken<ArrayList<PlpItem>>()
