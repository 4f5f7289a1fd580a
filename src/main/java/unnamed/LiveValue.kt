package unnamed

/** androidx MutableLiveData under the name some screens use. */
typealias LiveValue<T> = androidx.lifecycle.MutableLiveData<T>
