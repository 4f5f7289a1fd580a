package unnamed

import com.syverio.appcompania.models.preventa.PresaleBean

/**
 * The pre-sale's settings (its legal notice, date, pickup points and their radius), from the
 * Firestore document appConfig/nativePresale; null when it is missing or unreadable.
 */
class GetLegalInformationUseCase {
    suspend fun invoke(): PresaleBean? = try {
        FirestoreDocuments.read("appConfig", "nativePresale")?.toObject(PresaleBean::class.java)
    } catch (e: Exception) {
        null
    }
}
