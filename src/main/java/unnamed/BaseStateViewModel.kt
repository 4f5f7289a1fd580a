package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** A view model whose screen sends it events (handleEvent) and shows one state, replaced by reducers. */
abstract class BaseStateViewModel<S, E>(initialState: S) : ViewModel() {
    private val mutableState = MutableLiveData(initialState)
    val state: LiveData<S> get() = mutableState

    /** One-off effects for the screen (a message, say), each delivered once. */
    val effect = SingleLiveEvent<Any>()

    abstract fun handleEvent(event: E)

    /** The state becomes reduce(state); a non-null effect is then sent. */
    @Suppress("UNCHECKED_CAST")
    protected fun updateState(effect: Any?, reduce: S.() -> S) {
        mutableState.value = (mutableState.value as S).reduce()
        effect?.let { this.effect.value = it }
    }
}
