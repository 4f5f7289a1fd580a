package unnamed

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import com.syverio.appcompania.models.fashion.FashionParametrization
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The fashion home's parametrization (tabs with banners, categories, recommended products, our
 * and allied brands; departments to search) from Firestore SettingStoreFront/hometextil.
 */
class FashionParametrizationRepository {

    /**
     * Emits the document now and again on every change, until the collector stops. A missing or
     * unreadable document emits nothing; a listener error ends the flow.
     */
    fun fetch(): Flow<FashionParametrization> = callbackFlow {
        val registration = FirebaseFirestore.getInstance().collection(COLLECTION).document(DOCUMENT)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    Log.e(TAG, "Fashion parametrization: ${error.message}")
                    close()
                    return@addSnapshotListener
                }
                val parametrization = try {
                    snapshot?.toObject(FashionParametrization::class.java)
                } catch (e: Exception) {
                    Log.e(TAG, "Fashion parametrization unreadable: ${e.message}")
                    null
                }
                if (parametrization != null) trySend(parametrization)
            }
        awaitClose { registration.remove() }
    }

    companion object {
        private const val TAG = "FashionParametrization"
        const val COLLECTION = "SettingStoreFront"
        const val DOCUMENT = "hometextil"
    }
}
