package unnamed

import android.app.Activity
import android.view.View
import com.google.firebase.firestore.DocumentSnapshot

/** Shows the last-craving screen added over the cart once its settings document has arrived. */
class SnapshotResponse(private val activity: Activity, private val cravingFragment: LastCravingFragment) {
    fun onSnapshot(snapshot: DocumentSnapshot) {
        if (activity.isFinishing || !snapshot.exists()) return
        cravingFragment.view?.visibility = View.VISIBLE
    }
}
