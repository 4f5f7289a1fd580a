package unnamed

import android.content.Context
import com.google.gson.Gson

/** Stores the wallet identifiers the service answered under "identificadorWallet". */
class SaveWalletIdentifiersUseCase(val context: Context) {
    fun save(type: String, value: String) {
        SharedPreferenceUtils.getPreferences(context).edit()
            .putString("identificadorWallet", Gson().toJson(WalletIdentifiers(type, value))).apply()
    }
}
