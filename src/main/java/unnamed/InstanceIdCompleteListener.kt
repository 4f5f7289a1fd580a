package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult

/** Once the device's instance id is known, the turn screen registers the device for its pushes. */
class InstanceIdCompleteListener(private val viewModel: TurnDependenciesListViewModel) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) return
        val result = task.result ?: return
        viewModel.registerDevice(result.getId(), result.getToken())
    }
}
