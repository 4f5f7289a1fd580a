/*
 * Mirrors a Firestore query into the product page's notices: each snapshot replaces the messages
 * with the documents' "message" strings, skips documents without one, and redraws the adapter.
 */
package unnamed

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.viewmodels.fashion.FashionPdpViewModel

/** Firestore nativeTicketsMessages (kind 1): each document's "message" becomes a notice of the page. */
class TicketsSnapshotListener(private val viewModel: FashionPdpViewModel, private val kind: Int) : EventListener<QuerySnapshot> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // A null snapshot (an error) keeps the last messages shown.
        if (value == null) return
        viewModel.messages.clear()
        value.documents.mapNotNullTo(viewModel.messages) { it.getString("message") }
        viewModel.messagesAdapter.value?.notifyDataSetChanged()
    }
}
