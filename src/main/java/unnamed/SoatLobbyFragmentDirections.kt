/*
 * Builds the argument-less navigation actions out of the SOAT lobby: one to the
 * saved-consultations list and one to the consult form.
 */
package unnamed

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.syverio.appcompania.R

/** The SOAT lobby's navigation (soat_navigation). */
object SoatLobbyFragmentDirections {
    fun actionSoatLobbyFragmentToSoatListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_soatLobbyFragment_to_soatListFragment)

    fun actionSoatLobbyFragmentToConsultSoatFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_soatLobbyFragment_to_consultSoatFragment)
}
