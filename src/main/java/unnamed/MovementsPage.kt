/*
 * Shows wallet movements in a RecyclerView: onCreateViewHolder inflates one row layout,
 * MovementHolder finds its three text views once, and onBindViewHolder fills them from the
 * movement at that position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/** The wallet's movements as a list: each row its date, description and amount. */
class MovementsPage(val items: MutableList<Movement>) : RecyclerView.Adapter<MovementsPage.MovementHolder>() {

    class MovementHolder(view: View) : RecyclerView.ViewHolder(view) {
        val date: TextView = view.findViewById(R.id.movementDate)
        val description: TextView = view.findViewById(R.id.movementDescription)
        val amount: TextView = view.findViewById(R.id.movementAmount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MovementHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_movement, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MovementHolder, position: Int) {
        val movement = items[position]
        // German grouping uses a dot for thousands and a comma for decimals, so with the default
        // pattern -1234.5 shows as "- $ 1.234,5".
        val formatter = NumberFormat.getNumberInstance(Locale.GERMAN) as DecimalFormat
        holder.date.text = movement.fecha
        holder.description.text = movement.descripcion
        // The sign goes in the prefix and only the magnitude is formatted, so zero shows as "$ 0".
        holder.amount.text = (if (movement.valor < 0) "- $ " else "$ ") + formatter.format(Math.abs(movement.valor))
    }
}
