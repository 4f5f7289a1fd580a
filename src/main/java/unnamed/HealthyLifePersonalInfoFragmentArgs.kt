package unnamed

import android.os.Bundle
import androidx.navigation.NavArgs

/** The personal data screen's argument: isEditing, true when a client changes her data. */
data class HealthyLifePersonalInfoFragmentArgs(val isEditing: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HealthyLifePersonalInfoFragmentArgs =
            HealthyLifePersonalInfoFragmentArgs(bundle.getBoolean("isEditing", false))
    }
}
