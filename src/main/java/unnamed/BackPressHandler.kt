package unnamed

import androidx.activity.OnBackPressedCallback

/** A back press handled by a screen: handleOnBackPressed runs onBack; navigateBack lets back go on. */
class BackPressHandler(private val onBack: () -> Unit) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() = onBack()
    fun navigateBack() {
        isEnabled = false
    }
}
