package unnamed

/**
 * Reads the Puntos Colombia visibility from Firestore (nativePuntosVisibility/config, field
 * visible): whether the lobby shows the points balance.
 */
class GetPcoParameterizationUseCase {

    suspend fun isPcoVisible(): Boolean =
        FirestoreDocuments.read("nativePuntosVisibility", "config")?.getBoolean("visible") ?: false
}
