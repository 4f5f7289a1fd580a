package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

/** Drawable loading under the name the account forms use; the same loader as IconResources.Loader. */
object DrawableLoader {
    fun getDrawable(context: Context, @DrawableRes resId: Int): Drawable? = IconResources.Loader.getDrawable(context, resId)
}
