package unnamed

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Keeps the unit-limit rules of ControlUnitRepository up to date for a screen and tells it when
 * a quantity goes over a category's limit.
 */
class ControlUnitViewModel(
    val context: Context?,
    val scope: CoroutineScope,
    val controlUnitRepository: ControlUnitRepository,
    val lifecycleOwner: LifecycleOwner?
) : ViewModel() {

    /** Built by the view-model factory: no screen attached yet. */
    constructor(controlUnitRepository: ControlUnitRepository) : this(null, MainScope(), controlUnitRepository, null)

    /** What a screen is told: the message of the limit a quantity went over. */
    fun interface ErrorDialogHandler {
        fun showLimitError(message: String)
    }

    private var errorDialogHandler: ErrorDialogHandler? = null

    /** Loads the rules and reports to handler whenever a checked quantity is over a limit. */
    fun start(handler: ErrorDialogHandler) {
        errorDialogHandler = handler
        val context = context ?: return
        scope.launch { controlUnitRepository.refresh(context) }
    }

    /** The handler limit errors go to (a no-op until a screen starts this). */
    fun getErrorDialogHandler(): ErrorDialogHandler = ErrorDialogHandler { message ->
        errorDialogHandler?.showLimitError(message)
    }

    /** The handler limit errors go to, under the name the fashion list reads. */
    val controlUnitCallback: ErrorDialogHandler get() = getErrorDialogHandler()

    /** Whether quantity units of categories fit their limits; reports the first one exceeded. */
    fun isWithinLimit(categories: List<String>, quantity: Int): Boolean {
        val rule = categories.mapNotNull { controlUnitRepository.limitFor(it) }
            .firstOrNull { it.quantity in 1 until quantity } ?: return true
        if (rule.quantity in 1 until quantity) {
            errorDialogHandler?.showLimitError(rule.message)
            return false
        }
        return true
    }

    /** Maximum units per category id set by a screen; other categories follow the loaded rules. */
    val limits: MutableMap<String, Int> = mutableMapOf()
    val limitExceeded = MutableLiveData<Event<String>>()

    /** The categories the current product belongs to, for checks made without a list. */
    var currentCategories: List<String> = emptyList()

    fun updateCategories(categoryIds: List<String>?) {
        currentCategories = categoryIds ?: emptyList()
    }

    /** The unit-limit check under the name the product list takes it by. */
    fun getControlUnitAction() = categoryValidator()

    /** (quantity, categories, then): runs then when the quantity is within every limit. */
    fun categoryValidator(): SelectionCallback<Int, List<String>, () -> Unit, Unit> = { quantity, categories, then ->
        val checked = categories.ifEmpty { currentCategories }
        val exceeded = checked.firstOrNull { category ->
            limits[category]?.let { quantity > it } == true
        }
        if (exceeded != null) {
            limitExceeded.postValue(Event(exceeded))
        } else if (isWithinLimit(checked, quantity)) {
            then()
        }
    }

    /** (quantity, then): adding to the cart runs then when the quantity fits the current product's limits. */
    fun addToCartAction(): (Int, () -> Unit) -> Unit = { quantity, then -> categoryValidator()(quantity, emptyList(), then) }

    /** The limit check the product grids hand their cards (the frequent products' name). */
    fun provideSelectionCallback(): SelectionCallback<Int, List<String>, () -> Unit, Unit> = categoryValidator()

    /** The limit check under the name the list screen's view model keeps it by. */
    fun quantitySetter(): (Int, List<String>, () -> Unit) -> Unit = categoryValidator()
}
