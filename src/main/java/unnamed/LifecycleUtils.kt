package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

/** The coroutine scope of a screen's lifecycle. */
object LifecycleUtils {
    fun getScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope
}
