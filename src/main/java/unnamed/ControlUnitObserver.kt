package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import com.syverio.appcompania.R

/**
 * Follows a screen's unit-limit checks (ControlUnitViewModel): it loads the rules, and whenever a
 * quantity goes over a category's limit the screen's action gets the message to show.
 */
class ControlUnitObserver(
    private val context: Context,
    private val navController: NavController,
    private val viewModel: ControlUnitViewModel,
    private val lifecycleOwner: LifecycleOwner
) {
    private var action: ((String) -> Unit)? = null

    init {
        viewModel.limitExceeded.observe(lifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { action?.invoke(context.getString(R.string.new_my_discount_unit_limit)) }
        }
        viewModel.start { message -> action?.invoke(message) }
    }

    fun setOnAction(listener: (String) -> Unit): ControlUnitObserver {
        action = listener
        return this
    }

    /** setOnAction under the name the search screen uses. */
    fun observe(listener: (String) -> Unit): ControlUnitObserver = setOnAction(listener)
}
