package unnamed

import android.content.Context
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

/**
 * Success handler of the Firestore read of appConfig/documentLengthsConfig: stores the maximum
 * document lengths it holds. owner is the context of the screen that asked and index tells which of
 * its lambdas this is.
 */
class DocumentLengthsListener(private val owner: Context, private val index: Int) : OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(document: DocumentSnapshot) {
        DocumentLengthsStorage.storeDocumentMaxLengths(owner, document)
    }
}
