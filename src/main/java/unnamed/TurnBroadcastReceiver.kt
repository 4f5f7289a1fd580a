package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.syverio.appcompania.R
import com.syverio.appcompania.views.turn.fragments.TurnCashNumberFragment
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment

/**
 * Receives the local "TURN_BROADCAST" (a turn push, sent on by MainActivity from
 * NotificationHelper.turnUpdates) when the user's turn at the cash desk is called, and tells the
 * user with a dialog on the screen that registered it. The intent's "title" and
 * "message" extras, when present, replace the default texts.
 */
class TurnBroadcastReceiver private constructor(
    private val screen: () -> Activity?,
    private val fragment: Fragment? = null
) : BroadcastReceiver() {

    constructor(context: Context) : this({ context as? Activity })

    constructor(fragment: Fragment) : this({ fragment.activity }, fragment)

    override fun onReceive(context: Context, intent: Intent) {
        // The turn screens ask for the turn's state at once: a called turn moves the reserved
        // turn on to the cash register's number.
        when (fragment) {
            is TurnReserveFragment -> fragment.viewModel.pollTurnStatus()
            is TurnCashNumberFragment -> fragment.viewModel.pollStatus()
        }
        val activity = screen() ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        AlertDialog.Builder(activity)
            .setTitle(intent.getStringExtra("title") ?: activity.getString(R.string.turn_called_title))
            .setMessage(intent.getStringExtra("message") ?: activity.getString(R.string.turn_called_message))
            .setPositiveButton(R.string.general_accept, null)
            .show()
    }
}
