package unnamed

import androidx.activity.OnBackPressedCallback

/** A back press handled by a screen: handleOnBackPressed runs onBack; dismiss stops handling. */
class BackHandler(private val onBack: () -> Unit) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = onBack()
    fun dismiss() {
        isEnabled = false
    }
}
