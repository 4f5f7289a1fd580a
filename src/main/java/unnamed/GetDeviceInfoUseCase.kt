package unnamed

import android.os.Build

/** The device's maker and model: first the maker, second "maker model". */
class GetDeviceInfoUseCase {
    fun execute(): Pair<String, String> = Build.MANUFACTURER to "${Build.MANUFACTURER} ${Build.MODEL}"
}
