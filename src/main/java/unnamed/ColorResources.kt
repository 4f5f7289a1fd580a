package unnamed

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat

/** ResourcesCompat.getColor under the name the wallet's screens use. */
object ColorResources {
    fun getColor(resources: Resources, id: Int, theme: Resources.Theme?): Int = ResourcesCompat.getColor(resources, id, theme)
}
