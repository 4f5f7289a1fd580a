package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/** Base of the repositories: the scope their requests run in and the JSON codec they decode with. */
abstract class BaseRepository {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
        explicitNulls = false
    }

    /** The scope the requests run in, and the codec, as getters. */
    @JvmName("requestScope") fun getScope(): CoroutineScope = scope
    @JvmName("codec") fun getJson(): Json = json

    /** The single error reported when a response of type T carries neither data nor errors. */
    fun <T> getGenericError(): ServiceError = ServiceError("1", "Ha ocurrido un error inesperado")

    /** The client provider of one request. */
    fun httpClients(): HttpClientProvider = HttpClientProvider()
}
