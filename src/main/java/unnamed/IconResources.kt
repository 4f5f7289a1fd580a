package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

/** Drawable loading under the name the custom views use: IconResources.Loader = AppCompatResources. */
object IconResources {
    object Loader {
        fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable? = AppCompatResources.getDrawable(context, resId)
    }
}
