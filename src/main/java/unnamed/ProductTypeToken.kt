package unnamed

import com.google.gson.reflect.TypeToken

/** The Gson type of a Product. */
class ProductTypeToken : TypeToken<Product>()
