package unnamed

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** androidx ResourcesCompat under its short name: b(context, font) = getFont. */
object ye7 {
    fun b(context: Context, fontRes: Int): Typeface? = ResourcesCompat.getFont(context, fontRes)
}
