package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

/** androidx.fragment's createViewModelLazy under its short name (the view model of a given store). */
object ViewModelLazyKt {
    fun <VM : ViewModel> viewModelLazy(
        fragment: Fragment,
        viewModelClass: KClass<VM>,
        storeProducer: () -> ViewModelStore,
        factoryProducer: () -> ViewModelProvider.Factory
    ): Lazy<VM> = fragment.createViewModelLazy(viewModelClass, storeProducer, factoryProducer = factoryProducer)
}
