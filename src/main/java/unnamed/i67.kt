package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Compose's state holders under their short name: F(v) is mutableStateOf(v). */
object i67 {
    fun <T> F(value: T): MutableState<T> = mutableStateOf(value)
}
