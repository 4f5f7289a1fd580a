package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot
import com.syverio.appcompania.viewmodels.myshopping.MyShoppingHighDemandViewModel

/**
 * Reads the high-demand validation interval (whole hours, field "interval" of the first document of
 * nativeHighDemandValidationInterval) into the view model. Case 1 is that read; a failed read or a
 * missing field keeps the interval the view model has.
 */
class HighDemandIntervalListener(
    private val viewModel: MyShoppingHighDemandViewModel,
    private val case: Int
) : OnCompleteListener<QuerySnapshot> {

    override fun onComplete(task: Task<QuerySnapshot>) {
        if (case != 1 || !task.isSuccessful) return
        val document = task.result?.documents?.firstOrNull() ?: return
        val hours = document.toObject(IntervalDocument::class.java)?.interval ?: return
        if (hours > 0) viewModel.validationIntervalHours = hours
    }

    /** The interval document: whole hours between two validations. */
    private class IntervalDocument(val interval: Long? = null)
}
