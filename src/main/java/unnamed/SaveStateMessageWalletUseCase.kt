package unnamed

import android.content.Context

/** Stores that the wallet's important message was shown ("messageWalletImportant"). */
class SaveStateMessageWalletUseCase(val context: Context) {
    val preferences = WalletPreferences
}
