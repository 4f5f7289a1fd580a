package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** A Firestore configuration read failed: the screen keeps its defaults. */
class OnConfigFailureListener private constructor() : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Log.d("Config", "configuration not read: ${exception.message}")
    }

    companion object {
        val INSTANCE = OnConfigFailureListener()
    }
}
