package unnamed

import androidx.lifecycle.Lifecycle

/** The compiled null checks of a screen's lifecycle and home view model, under one call. */
object LifecycleHelper {
    fun observeHomeViewModel(lifecycle: Lifecycle, lifecycleName: String, viewModel: Any?, viewModelName: String, observer: Any?, optional: Boolean) {
        checkNotNull(viewModel) { viewModelName }
    }
}
