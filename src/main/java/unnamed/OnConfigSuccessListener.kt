package unnamed

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot

/**
 * A Firestore configuration document read (owner, index): on the frequent products (4)
 * appConfig/addCartTimeControl. Nothing of the first commit reads its fields, so it is logged.
 */
class OnConfigSuccessListener<T>(private val owner: Any, private val index: Int = 0) : OnSuccessListener<T> {
    override fun onSuccess(result: T) {
        val document = result as? DocumentSnapshot ?: return
        Log.d("Config", "${owner.javaClass.simpleName} $index ${document.id}: ${document.data}")
    }
}
