/*
 * Shows the cash register and the turn number of the view model's appointment on the turn-called
 * screen. Assigning viewModel calls bindViewModel, and the init block registers the appointment
 * LiveData through observe. render then writes that LiveData's current value into the two text
 * views, and shows empty text when the view model, the appointment or a field is null.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_turn_cash_number: the cash register called and the turn's number. */
class TurnCashNumberBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The footer (layout_turn_cash_footer). */
    class Footer(root: View) {
        val nextButton: Button = root.findViewById(R.id.nextButton)
    }

    val cashNumberText: TextView = root.findViewById(R.id.cashNumberText)
    val numberText: TextView = root.findViewById(R.id.numberText)
    val footer = Footer(root.findViewById(R.id.footer))

    var viewModel: TurnCashNumberViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        observe { viewModel?.appointment }
    }

    override fun render() {
        val appointment = viewModel?.appointment?.value
        cashNumberText.text = appointment?.cashNumber.orEmpty()
        // A null or empty number leaves the text empty, not a turn_number string with a blank
        // argument; a number "12" is shown as turn_number formatted with "12".
        numberText.text = appointment?.number?.takeIf { it.isNotEmpty() }?.let { root.context.getString(R.string.turn_number, it) }.orEmpty()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = TurnCashNumberBinding(bindingComponent, view)
    }
}
