package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass

/**
 * androidx.fragment's createViewModelLazy under its short name (the view model of a given store),
 * and the owner and store its viewModels() producer lambdas read from an owner lazy.
 */
object ViewModelLazyKt {
    fun <VM : ViewModel> viewModelLazy(
        fragment: Fragment,
        viewModelClass: KClass<VM>,
        storeProducer: () -> ViewModelStore,
        factoryProducer: () -> ViewModelProvider.Factory
    ): Lazy<VM> = fragment.createViewModelLazy(viewModelClass, storeProducer, factoryProducer = factoryProducer)

    /** The owner that a viewModels() owner lazy holds; its producer runs on the first read. */
    fun ownerOf(ownerLazy: Lazy<*>): Any? = ownerLazy.value

    /** The store of the owner that [ownerLazy] holds ([property] is the name the owner's store goes by). */
    @Suppress("UNUSED_PARAMETER")
    fun storeOf(ownerLazy: Lazy<*>, property: String): ViewModelStore =
        (ownerLazy.value as ViewModelStoreOwner).viewModelStore
}
