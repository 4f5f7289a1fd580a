package unnamed

import android.content.Context
import com.google.firebase.firestore.DocumentSnapshot

/**
 * The maximum document lengths of the account form, one per document type in the order of the
 * document type list (C.C, C.E, NIT, Pasaporte). They come from Firestore
 * appConfig/documentLengthsConfig (its "maxLengths" list) and are kept in the "data" preferences.
 */
object DocumentLengthsStorage {
    private const val KEY = "documentMaxLengths"

    /** Used until a configuration has been stored. */
    private val DEFAULT_MAX_LENGTHS = listOf(10L, 10L, 10L, 16L)

    /** Keeps the document's "maxLengths" list; a document without a usable list changes nothing. */
    fun storeDocumentMaxLengths(context: Context, document: DocumentSnapshot) {
        val lengths = (document.data?.get("maxLengths") as? List<*>)
            ?.mapNotNull { (it as? Number)?.toLong() }
        if (lengths.isNullOrEmpty()) return
        SharedPreferenceUtils.getPreferences(context).edit()
            .putString(KEY, lengths.joinToString(",")).apply()
    }

    fun loadDocumentMaxLengths(context: Context): ArrayList<Long> {
        val stored = SharedPreferenceUtils.getPreferences(context).getString(KEY, null)
            ?.split(",")?.mapNotNull { it.trim().toLongOrNull() }
        return ArrayList(if (stored.isNullOrEmpty()) DEFAULT_MAX_LENGTHS else stored)
    }
}
