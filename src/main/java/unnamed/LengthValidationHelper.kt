package unnamed

import android.content.Context
import com.google.firebase.firestore.DocumentSnapshot

/**
 * The maximum document lengths of the account forms (Firestore appConfig/documentLengthsConfig),
 * under the names the alternative account form uses: the same store as DocumentLengthsStorage.
 */
object LengthValidationHelper {
    fun storeMaxLengthsFromDocument(context: Context, document: DocumentSnapshot) =
        DocumentLengthsStorage.storeDocumentMaxLengths(context, document)

    fun loadMaxLengths(context: Context): ArrayList<Long> = DocumentLengthsStorage.loadDocumentMaxLengths(context)
}
