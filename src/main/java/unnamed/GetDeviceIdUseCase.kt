/*
 * Returns the device's ANDROID_ID secure setting, or an empty string when it is null.
 */
package unnamed

import android.content.Context
import android.provider.Settings

/** The device's id (ANDROID_ID). */
class GetDeviceIdUseCase(val context: Context) {
    fun execute(): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
