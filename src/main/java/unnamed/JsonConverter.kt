package unnamed

/** Gson under another name: JsonConverter().fromJson(json, type). */
typealias JsonConverter = com.google.gson.Gson
