package unnamed

import androidx.lifecycle.Observer
import com.syverio.appcompania.R

/**
 * Observer of headerState for the lobby header (built as (header, 28)): the pair (user's name,
 * delivery address) shows as the greeting and the address line; an empty name greets without
 * a name and a missing address asks for one.
 */
class HeaderStateObserver(private val header: WidgetLobbyHeaderBinding, private val index: Int) : Observer<Pair<String?, String?>> {
    override fun onChanged(value: Pair<String?, String?>) {
        val resources = header.root.resources
        val name = value.first
        header.textViewGreeting.text = if (name.isNullOrBlank()) {
            resources.getString(R.string.lobby_header_greeting_guest)
        } else {
            resources.getString(R.string.lobby_header_greeting, name)
        }
        header.textViewAddress.text = value.second ?: resources.getString(R.string.lobby_header_no_address)
    }
}
