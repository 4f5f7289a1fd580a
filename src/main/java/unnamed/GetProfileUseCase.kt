package unnamed

import android.content.Context

/** The stored profile of the signed-in user, read through userRepository.getProfile(context). */
class GetProfileUseCase(val context: Context) {
    val userRepository = SharedPreferenceUtils
    val session: Any = ProfileSession(context)
}
