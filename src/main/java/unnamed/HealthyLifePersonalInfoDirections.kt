package unnamed

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** Where the personal data screen goes once a new client is saved: the analysis. */
object HealthyLifePersonalInfoDirections {
    fun toResults(): NavDirections = ActionOnlyNavDirections(R.id.action_healthyLifePersonalInfoFragment_to_healthyLifeResultsFragment)
}
