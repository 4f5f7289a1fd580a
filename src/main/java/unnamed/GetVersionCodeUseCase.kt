package unnamed

import android.content.Context

/** The app's version code, as the wallet's OTP request sends it. */
class GetVersionCodeUseCase(val context: Context) {
    @Suppress("DEPRECATION")
    fun execute(): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: Exception) {
        0
    }
}
