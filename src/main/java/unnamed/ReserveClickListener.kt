package unnamed

import android.view.View
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment

/** "Reservar turno" on the reserved-turn screen: books the appointment's turn. */
class ReserveClickListener(private val fragment: TurnReserveFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.viewModel.reserveTurn()
    }
}
