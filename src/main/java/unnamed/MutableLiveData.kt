package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * androidx MutableLiveData under the short names some callers use:
 * d() = value, j(v) = setValue, l(v) = postValue, g(o) = observeForever, f(owner, o) = observe.
 */
open class MutableLiveData<T> : androidx.lifecycle.MutableLiveData<T> {
    constructor() : super()
    constructor(value: T?) : super(value)

    fun d(): T? = value
    fun j(value: T?) = setValue(value)
    fun l(value: T?) = postValue(value)
    fun g(observer: Observer<in T>) = observeForever(observer)
    fun f(owner: LifecycleOwner, observer: Observer<in T>) = observe(owner, observer)
}
