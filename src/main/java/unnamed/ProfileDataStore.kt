package unnamed

import android.content.Context

/**
 * The profile data kept on the device for the address screens: the chosen address
 * ("DataAddressSelected") and the session's user data ("user_session_data"); clear() drops them
 * after the addresses change, so the next read asks the service again.
 */
class ProfileDataStore(private val context: Context) {
    /** Numbers kept with the profile (the personal-data screen's "GP": when the profile was last got). */
    val dataSource = DataSource()

    inner class DataSource {
        fun getLongValue(key: String): Long =
            context.getSharedPreferences("data", Context.MODE_PRIVATE).getLong(key, 0L)

        fun putLongValue(key: String, value: Long) =
            context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putLong(key, value).apply()
    }

    fun clear() {
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
            .remove("DataAddressSelected").remove("user_session_data").apply()
    }
}
