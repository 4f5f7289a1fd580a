package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** Firestore reads whose failure is only logged. */
object FirestoreFailureListeners {
    val DEFAULT = OnFailureListener { e -> Log.d("Firestore", e.toString()) }
}
