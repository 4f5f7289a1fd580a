/*
 * One observer class serves two LiveData of TurnReserveFragment, told apart by index. With index
 * 0, a true value replaces any open progress dialog with a new one that cannot be cancelled, and
 * any other value dismisses it. With index 1, a true value shows turn_finished and pops the back
 * stack. Any other index does nothing.
 */
package unnamed

import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.syverio.appcompania.R
import com.syverio.appcompania.views.turn.fragments.TurnReserveFragment

/**
 * Observer of the reserved turn's events: loading (index 0) shows or hides the progress dialog;
 * finished (index 1) tells the user and leaves the screen.
 */
class TurnReserveEventObserver(private val fragment: TurnReserveFragment, private val index: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (index) {
            0 -> if (value == true) {
                TurnReserveFragment.dismissDialog(fragment)
                fragment.progressDialog = AlertDialog.Builder(fragment.requireContext())
                    .setView(ProgressBar(fragment.requireContext())).setCancelable(false).show()
            } else {
                TurnReserveFragment.dismissDialog(fragment)
            }
            1 -> if (value == true) {
                Toast.makeText(fragment.requireContext(), R.string.turn_finished, Toast.LENGTH_LONG).show()
                fragment.findNavController().popBackStack()
            }
        }
    }
}
