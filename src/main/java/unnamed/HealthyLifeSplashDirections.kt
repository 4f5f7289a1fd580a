/*
 * Gives the three navigation actions out of the healthy-life splash; only the welcome action
 * carries an argument.
 */
package unnamed

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the healthy-life start goes on. */
object HealthyLifeSplashDirections {
    fun toWelcome(flag: Boolean): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.action_healthyLifeSplashFragment_to_healthyLifeWelcomeFragment
        // The welcome screen gets the boolean under the key "flag"; the splash passes true when
        // the user is not yet a client.
        override val arguments: Bundle = Bundle().apply { putBoolean("flag", flag) }
    }

    fun toResults(): NavDirections = ActionOnlyNavDirections(R.id.action_healthyLifeSplashFragment_to_healthyLifeResultsFragment)

    fun toPersonalInfo(): NavDirections = ActionOnlyNavDirections(R.id.action_healthyLifeSplashFragment_to_healthyLifePersonalInfoFragment)
}
