package unnamed

/** AppTokens' values under the getter names Java-style callers use. */
fun AppTokens.getIaccessToken(): String = iaccessToken

fun AppTokens.getAccessToken(): String = accessToken
