package unnamed

import android.app.Activity
import android.content.Intent

/** Shares a text: by WhatsApp when it is installed, otherwise through the system's chooser (request 17). */
object ShareHelper {
    fun share(activity: Activity, text: String, requestCode: Int) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val whatsApp = Intent(intent).setPackage("com.whatsapp")
        if (whatsApp.resolveActivity(activity.packageManager) != null) {
            activity.startActivityForResult(whatsApp, requestCode)
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode)
        }
    }
}
