package unnamed

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/** Reads one Firestore document for the lobby's use cases; null when it is missing or unreadable. */
object FirestoreDocuments {
    suspend fun read(collection: String, document: String): DocumentSnapshot? = try {
        val snapshot = FirebaseFirestore.getInstance().collection(collection).document(document).get().await()
        if (snapshot.exists()) snapshot else null
    } catch (e: Exception) {
        null
    }
}
