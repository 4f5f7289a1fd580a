package unnamed

import com.google.gson.Gson
import com.syverio.appcompania.viewmodels.lobby.LobbyViewModel

/**
 * Success of saveAcceptancePush: the choice the service now holds is stored under
 * "oldAcceptancePush", so the lobby sends it again only when the device's state changes.
 */
class PushAcceptanceSuccessCallback(val model: LobbyViewModel) : (AcceptancePushResponse) -> Unit {
    override fun invoke(response: AcceptancePushResponse) {
        val acceptance: PushAcceptance = response.data ?: return
        model.sessionStorage.getPreferences(model.application).edit()
            .putString("oldAcceptancePush", Gson().toJson(acceptance))
            .apply()
    }
}
