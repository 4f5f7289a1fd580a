package unnamed

import androidx.compose.runtime.Composable

/** The app's Compose theme around a screen (its own screens set their colours and type). */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    content()
}
