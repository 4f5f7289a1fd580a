package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.tracer.TracerLogs

/**
 * Cache-first delivery of one request's response. The fetcher is keyed by the request first; then
 * the cached copy, if any, is sent, and later the fresh response is sent and stored in its place.
 * Both are sent on the given context and within the caller's coroutine, so an exception thrown
 * while sending reaches the caller. Without a CacheSDK nothing is read or stored. Nothing is sent
 * once the repository's scope is cancelled. The other names of each step are the callers'.
 */
class CacheFetcher {
    private var key: String = ""
    private var cacheType: String? = null

    /** Keys the entries by the request text (environment, ids, URL or body). */
    fun setRequest(request: String, cacheSDK: CacheSDK?) {
        key = cacheSDK?.createKey(request) ?: request
    }

    fun configure(request: String, cacheSDK: CacheSDK?) = setRequest(request, cacheSDK)
    fun prepare(request: String, cacheSDK: CacheSDK?) = setRequest(request, cacheSDK)
    fun setup(request: String, cacheSDK: CacheSDK?) = setRequest(request, cacheSDK)
    fun init(request: String, cacheSDK: CacheSDK?) = setRequest(request, cacheSDK)
    fun attach(request: String, cacheSDK: CacheSDK?) = setRequest(request, cacheSDK)

    /** Sends the cached response of this request, when there is one. */
    suspend fun sendCached(
        cacheSDK: CacheSDK?,
        type: OrderType,
        context: CoroutineContext,
        scope: CoroutineScope,
        send: (String) -> Unit
    ) {
        val cached = cacheSDK?.getResponse(key, type.code) ?: return
        if (scope.isActive) withContext(context) { send(cached) }
    }

    suspend fun emitCached(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)
    suspend fun sendCachedResponse(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)
    suspend fun readCached(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)
    suspend fun fetch(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)
    suspend fun load(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)
    suspend fun loadCached(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)

    /** Sends the fresh response, then keeps it as this request's cached copy. */
    suspend fun saveResponse(
        cacheSDK: CacheSDK?,
        type: OrderType,
        environment: Environment,
        response: String,
        context: CoroutineContext,
        scope: CoroutineScope,
        send: (String) -> Unit
    ) {
        if (scope.isActive) withContext(context) { send(response) }
        if (cacheSDK != null) {
            cacheSDK.saveResponse(key, type.code, response)
            TracerLogs().print(environment, "cache ${type.code}: response stored")
        }
    }

    suspend fun update(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun storeAndSend(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun updateCache(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun store(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun refresh(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun saveAndSend(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun fetch(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun fetchFromCache(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)

    /**
     * Cache-first delivery for callers outside a coroutine: in scope, the cached response of this
     * request for the segment is sent to onCached on context when there is one; otherwise the
     * network call runs (it delivers its own result).
     */
    fun fetch(
        cacheSDK: CacheSDK?,
        type: OrderType,
        segment: String,
        context: CoroutineContext,
        scope: CoroutineScope,
        ttlMinutes: Long,
        network: () -> Unit,
        onCached: (String) -> Unit
    ) {
        val cacheType = "${type.code}/$segment"
        this.cacheType = cacheType
        scope.launch {
            val cached = cacheSDK?.getResponse(key, cacheType)
            if (cached != null && ttlMinutes > 0) {
                if (isActive) withContext(context) { onCached(cached) }
            } else {
                network()
            }
        }
    }

    /** Sets the cache key from the request (the URL, or the body of a POST). */
    fun setKey(request: String, cacheSDK: CacheSDK?) = setRequest(request, cacheSDK)
    fun setMessageBody(request: String, cacheSDK: CacheSDK?) = setRequest(request, cacheSDK)

    suspend fun readCache(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)
    suspend fun loadFromCache(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        sendCached(cacheSDK, type, context, scope, send)

    /** load with the callback named success; a request given here first re-keys the cache. */
    suspend fun load(cacheSDK: CacheSDK?, type: OrderType, context: CoroutineContext, scope: CoroutineScope, request: String? = null, success: (String) -> Unit) {
        request?.let { setRequest(it, cacheSDK) }
        sendCached(cacheSDK, type, context, scope, success)
    }

    suspend fun storeAndEmit(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun cacheData(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, send: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, send)
    suspend fun end(cacheSDK: CacheSDK?, type: OrderType, environment: Environment, response: String, context: CoroutineContext, scope: CoroutineScope, success: (String) -> Unit) =
        saveResponse(cacheSDK, type, environment, response, context, scope, success)

    /** Type of the last runCacheFetch, under which fetch(environment, json, ...) stores the fresh response. */
    private var pendingType: OrderType? = null
    private var cacheSent = false

    /**
     * Sends the cached response of this request (if any) to response with hasCache = true, and
     * remembers type for the fetch that stores the fresh one.
     */
    suspend fun runCacheFetch(
        cacheSDK: CacheSDK?,
        type: OrderType,
        coroutineContext: CoroutineContext,
        scope: CoroutineScope,
        response: (String, Boolean) -> Unit
    ) {
        pendingType = type
        cacheSent = false
        val cached = cacheSDK?.getResponse(key, type.code) ?: return
        cacheSent = true
        if (scope.isActive) withContext(coroutineContext) { response(cached, true) }
    }

    /**
     * Sends the fresh response (hasCache: whether runCacheFetch sent a cached copy first, which
     * this one refreshes) and stores it under runCacheFetch's type.
     */
    suspend fun fetch(
        cacheSDK: CacheSDK?,
        environment: Environment,
        json: String,
        dispatcher: CoroutineContext,
        scope: CoroutineScope,
        onSuccess: (String, Boolean) -> Unit
    ) {
        // After a cached copy the fresh response is a refresh of what was shown.
        if (scope.isActive) withContext(dispatcher) { onSuccess(json, cacheSent) }
        val type = pendingType ?: return
        if (cacheSDK != null) {
            cacheSDK.saveResponse(key, type.code, json)
            TracerLogs().print(environment, "cache ${type.code}: response stored")
        }
    }

    /** Drops this request's cached response, so the next fetch goes to the network. */
    fun clearCache(cacheSDK: CacheSDK) {
        val cacheType = cacheType ?: return
        cacheSDK.removeResponse(key, cacheType)
    }
}
