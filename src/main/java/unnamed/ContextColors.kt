package unnamed

import android.content.Context
import androidx.core.content.ContextCompat

/** ContextCompat's colour lookup under the names some screens use (ContextColors.Api23.getColor). */
object ContextColors {
    object Api23 {
        fun getColor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)
    }
}
