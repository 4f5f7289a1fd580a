package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of GenericWebViewActivity: the screen title and the URL (webview) it opens. */
data class GenericWebViewArgs(val title: String, val webview: String) : NavArgs {

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("title", title)
        bundle.putString("webview", webview)
        return bundle
    }

    companion object {
        /** Reads both arguments; a missing or null one is an IllegalArgumentException. */
        @JvmStatic
        fun fromBundle(bundle: Bundle): GenericWebViewArgs {
            bundle.classLoader = GenericWebViewArgs::class.java.classLoader
            return GenericWebViewArgs(requiredString(bundle, "title"), requiredString(bundle, "webview"))
        }

        private fun requiredString(bundle: Bundle, key: String): String {
            if (!bundle.containsKey(key)) {
                throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            }
            return bundle.getString(key)
                ?: throw IllegalArgumentException("Argument \"$key\" is marked as non-null but was passed a null value.")
        }
    }
}
