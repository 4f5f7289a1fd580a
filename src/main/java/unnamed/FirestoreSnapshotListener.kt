/*
 * Takes each update of a Firestore query and posts the message field of its first document to the
 * view model's ticketMessage.
 */
package unnamed

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingPLPViewModel

/** nativeTicketsMessages: the first notice's message becomes the product list's ticket message. */
class FirestoreSnapshotListener(private val viewModel: MyShoppingPLPViewModel, private val index: Int) :
    EventListener<QuerySnapshot> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // A null value, an empty result or a first document without a message returns here, so the
        // message already posted stays as it is.
        val message = value?.documents?.firstOrNull()?.getString("message") ?: return
        viewModel.ticketMessage.postValue(message)
    }
}
