package unnamed

import android.content.Context

/** The signed-in customer's stored profile as JSON ("" for none), sent with catalogue searches. */
class ProfileDataJsonUseCase(val context: Context) {
    fun execute(): String = SharedPreferenceUtils.getPreferences(context).getString("profileData", "") ?: ""

    fun getProfileDataJson(): String = execute()
}
