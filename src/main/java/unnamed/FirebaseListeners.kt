package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** Listeners shared by the screens' Firestore reads. */
object FirebaseListeners {
    /** A read failed: logged, the screen goes on without it. */
    val LOG_FAILURE = OnFailureListener { e -> Log.d("ViewModel", "firebase: ${e.message}") }
}
