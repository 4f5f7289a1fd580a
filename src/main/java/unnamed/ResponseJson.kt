package unnamed

import kotlinx.serialization.json.Json

/**
 * The codec of the response classes that decode a raw body themselves (`XResponse(text)`); same
 * settings as BaseRepository.json.
 */
internal val responseJson: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
    explicitNulls = false
}
