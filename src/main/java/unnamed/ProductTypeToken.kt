package unnamed

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/** The Gson type of a Product (y = its type). */
class ProductTypeToken : TypeToken<Product>() {
    val y: Type get() = type
}
