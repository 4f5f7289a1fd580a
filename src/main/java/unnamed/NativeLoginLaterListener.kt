package unnamed

import android.view.View
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.views.initialaccess.fragments.AccessFragment

/**
 * Listens to the "nativeLoginLater" collection: the access screen's "later" (guest) button shows
 * while a document of it has enabled = true, and hides otherwise or when the listener fails.
 */
class NativeLoginLaterListener(private val owner: Any, private val index: Int) : EventListener<QuerySnapshot> {
    override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
        val fragment = owner as? AccessFragment ?: return
        if (fragment.view == null) return
        val enabled = error == null && value?.documents?.any { it.getBoolean("enabled") == true } == true
        fragment.binding.thirdButton.visibility = if (enabled) View.VISIBLE else View.GONE
    }
}
