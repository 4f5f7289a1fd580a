package unnamed

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.views.firestore.FirestoreViewModel

/**
 * Listener of the "nativePuntosVisibility" collection: the Puntos Colombia section is visible when
 * the first document's "visible" flag is true. An error or an empty collection hides it. index is
 * the listener's place among its host's listeners.
 */
class VisibilityListener(
    private val viewModel: FirestoreViewModel,
    private val index: Int
) : EventListener<QuerySnapshot> {

    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        val visible = if (error != null || value == null) {
            false
        } else {
            value.documents.firstOrNull()?.getBoolean("visible") ?: false
        }
        viewModel.visibility.postValue(visible)
    }
}
