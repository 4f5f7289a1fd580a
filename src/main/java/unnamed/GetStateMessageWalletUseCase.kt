package unnamed

import android.content.Context

/** Reads whether the wallet's important message was shown ("messageWalletImportant"). */
class GetStateMessageWalletUseCase(val context: Context) {
    val preferences = WalletPreferences
}
