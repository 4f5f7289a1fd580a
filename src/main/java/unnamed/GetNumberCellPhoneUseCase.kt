package unnamed

import android.content.Context

/** The signed-in user's cell phone, from the stored profile. */
class GetNumberCellPhoneUseCase(val context: Context) {
    fun execute(): String? = SharedPreferenceUtils.getProfile(context)?.phone

    /** The number, empty when none is stored. */
    val cellPhone: String get() = execute().orEmpty()

    operator fun invoke(): String = cellPhone
}
