package unnamed

/**
 * Reads the Puntos Colombia visibility from Firestore (nativePuntosVisibility/config, field
 * visible): whether the lobby shows the points balance.
 */
class GetPcoParameterizationUseCase {

    suspend fun isPcoVisible(): Boolean =
        FirestoreDocuments.read("nativePuntosVisibility", "config")?.getBoolean("visible") ?: false

    /** The texts and colors of the Puntos Colombia screens (nativePuntosVisibility/parameterization), or null. */
    suspend fun getParameterization(): com.syverio.appcompania.models.puntoscolombia.PcoParameterization? =
        FirestoreDocuments.read("nativePuntosVisibility", "parameterization")?.data
            ?.let { com.syverio.appcompania.models.puntoscolombia.PcoParameterization.fromJson(com.google.gson.Gson().toJson(it)) }
}
