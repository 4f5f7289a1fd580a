package unnamed

/** MutableLiveData with a starting value: set = setValue (main thread), emit = postValue. */
open class LiveState<T>(initial: T) : androidx.lifecycle.MutableLiveData<T>(initial) {
    fun set(value: T) = setValue(value)

    fun emit(value: T) = postValue(value)
}
