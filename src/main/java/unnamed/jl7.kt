package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

/**
 * SavedStateHandle under its short name (the library class is final, so this holds one):
 * a = the saved values, c = the LiveData handed out per key, b = a new LiveData for a key.
 */
class jl7(val handle: SavedStateHandle = SavedStateHandle()) {
    val a: Map<String, Any?>
        get() = handle.keys().associateWith { handle.get<Any?>(it) }

    val c: MutableMap<String, Any?> = mutableMapOf()

    companion object {
        /** A LiveData starting from [value]; what it is set to is its own, not saved in the handle. */
        fun b(handle: jl7, value: Any? = null): MutableLiveData<Any?> = MutableLiveData(value)
    }
}
