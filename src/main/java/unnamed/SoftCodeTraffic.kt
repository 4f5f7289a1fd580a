package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope

/** Hands a screen the soft codes (service notices by code) that its view model's state carries, while the screen's view lives. */
class SoftCodeTraffic(
    private val context: Context,
    private val scope: CoroutineScope,
    private val state: LiveData<String>,
    private val owner: LifecycleOwner
) {
    fun observe(onCode: (String) -> Unit) {
        state.observe(owner) { code -> if (!code.isNullOrEmpty()) onCode(code) }
    }
}
