package unnamed

import com.google.gson.reflect.TypeToken

/** The type of a stored order detail, for Gson. */
class OrderDetailTypeToken : TypeToken<OrderDetail>()
