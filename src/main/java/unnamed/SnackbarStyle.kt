package unnamed

import androidx.annotation.ColorRes
import com.syverio.appcompania.R

/** Look of a CustomSnackbar: its background color. */
enum class SnackbarStyle(@ColorRes val backgroundColor: Int) {
    SUCCESS(R.color.snackbar_success),
    ERROR(R.color.snackbar_error),
    WARNING(R.color.snackbar_warning),
    INFO(R.color.snackbar_info)
}
