package unnamed

/** MutableLiveData under its short name. */
typealias ii5<T> = MutableLiveData<T>
