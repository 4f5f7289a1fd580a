/*
 * Looks up the turn-reservation screen's views once and fills them from TurnReserveViewModel's
 * appointment and turn status, which the observe lambdas read through viewModel. Setting viewModel
 * stores it first and then calls bindViewModel. render rewrites every line from the current
 * values, using empty text for anything missing, so no line keeps an earlier appointment's label.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.syverio.appcompania.R

/** Binding of fragment_turn_reserve: the appointment of the day, its turn and the turn's state. */
class FragmentTurnReserveBinding private constructor(bindingComponent: DataBindingComponent?, root: View) :
    ViewModelBinding(bindingComponent, root) {

    /** The actions row (layout_turn_reserve_actions). */
    class Actions(root: View) {
        val reserveButton: Button = root.findViewById(R.id.reserveButton)
    }

    val backButton: ImageButton = root.findViewById(R.id.backButton)
    val greetingText: TextView = root.findViewById(R.id.greetingText)
    val siteText: TextView = root.findViewById(R.id.siteText)
    val lineText: TextView = root.findViewById(R.id.lineText)
    val hourText: TextView = root.findViewById(R.id.hourText)
    val numberText: TextView = root.findViewById(R.id.numberText)
    val statusText: TextView = root.findViewById(R.id.statusText)
    /**
     * The reserve button is looked up inside the actionsLayout view rather than the whole screen,
     * so its id only has to be unique within that row.
     */
    val actionsLayout = Actions(root.findViewById(R.id.actionsLayout))

    var viewModel: TurnReserveViewModel? = null
        set(value) {
            field = value
            bindViewModel()
        }

    init {
        // Each lambda goes through viewModel when it is called, so before a view model is set it
        // yields null rather than a value from an earlier one.
        observe { viewModel?.appointmentByUserAndDate }
        observe { viewModel?.turnStatus }
    }

    override fun render() {
        val context = root.context
        val appointment = viewModel?.appointmentByUserAndDate?.value
        siteText.text = appointment?.let { context.getString(R.string.turn_site, it.siteName) }.orEmpty()
        lineText.text = appointment?.let { context.getString(R.string.turn_line, it.lineName) }.orEmpty()
        // A blank hour gives an empty label, not the format with nothing filled in: "" fails
        // takeIf, and orEmpty then yields "".
        hourText.text = appointment?.hour?.takeIf { it.isNotEmpty() }?.let { context.getString(R.string.turn_hour, it) }.orEmpty()
        numberText.text = appointment?.number?.takeIf { it.isNotEmpty() }?.let { context.getString(R.string.turn_number, it) }.orEmpty()
        // The turn is reserved once: then its place in the line shows instead of the button.
        actionsLayout.reserveButton.visibility = if (appointment?.ticketId.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Only the turn status's position is shown; with no status yet the line is empty.
        statusText.text = viewModel?.turnStatus?.value?.let { context.getString(R.string.turn_status, it.position) }.orEmpty()
    }

    companion object {
        fun bind(view: View, bindingComponent: DataBindingComponent?) = FragmentTurnReserveBinding(bindingComponent, view)
    }
}
