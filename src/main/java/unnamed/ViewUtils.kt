package unnamed

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/** Small view helpers: a flow collected while the owner lives, and showing or hiding a view. */
object ViewUtils {
    fun <T> observe(owner: LifecycleOwner, flow: Flow<T>, action: (T) -> Unit) {
        owner.lifecycleScope.launch { flow.collect { action(it) } }
    }

    fun show(view: View) { view.visibility = View.VISIBLE }

    fun hide(view: View) { view.visibility = View.GONE }
}
