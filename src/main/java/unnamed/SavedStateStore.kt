package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

/**
 * A SavedStateHandle's values and the LiveData handed out per key (the library class is final,
 * so this holds one).
 */
class SavedStateStore(val handle: SavedStateHandle = SavedStateHandle()) {
    val values: Map<String, Any?>
        get() = handle.keys().associateWith { handle.get<Any?>(it) }

    val liveDatas: MutableMap<String, Any?> = mutableMapOf()

    companion object {
        /** A LiveData starting from [value]; what it is set to is its own, not saved in the handle. */
        fun newLiveData(handle: SavedStateStore, value: Any? = null): MutableLiveData<Any?> = MutableLiveData(value)
    }
}
