package unnamed

/** Gson's SerializedName under its short name. */
typealias zt7 = com.google.gson.annotations.SerializedName
