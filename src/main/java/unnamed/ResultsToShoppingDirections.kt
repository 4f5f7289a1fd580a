package unnamed

import android.os.Bundle
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** From the results to the shopping home. */
class ResultsToShoppingDirections : NavDirections {
    override val actionId: Int = R.id.action_healthyLifeResultsFragment_to_myShoppingHomeFragment2
    override val arguments: Bundle get() = Bundle()
}
