package unnamed

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Listens once to a settings document: the first snapshot goes to [response] and the listener is
 * removed through [holder]. [index] tells the caller (2: the cart's last-craving settings).
 */
class SnapshotListener(
    private val response: SnapshotResponse,
    private val holder: ListenerHolder,
    private val index: Int
) : EventListener<DocumentSnapshot> {
    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        holder.registration?.remove()
        if (error == null && value != null) response.onSnapshot(value)
    }
}
