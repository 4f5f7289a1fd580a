/*
 * Each snapshot replaces the shared list's contents with one entry per document, built from its
 * title and url fields, and posts a fresh copy to the adapter's items.
 */
package unnamed

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.models.account.LegalTermsModel
import com.syverio.appcompania.views.profile.fragments.LegalTermsFragment

/** Fills the legal documents from each snapshot of nativeLegalTerms and hands them to the screen's adapter. */
class LegalTermsSnapshotListener(
    private val list: ArrayList<LegalTermsModel>,
    private val fragment: LegalTermsFragment,
    private val index: Int
) : EventListener<QuerySnapshot> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        // A null snapshot, as on an error, leaves the previous documents in place.
        if (value == null) return
        list.clear()
        for (document in value.documents) {
            // Missing fields become empty strings rather than nulls.
            list.add(LegalTermsModel(document.getString("title").orEmpty(), document.getString("url").orEmpty()))
        }
        fragment.adapter.items.value = ArrayList(list)
    }
}
