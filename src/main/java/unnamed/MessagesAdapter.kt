/*
 * Shows each message in a plain TextView created in code, without a layout, and sends the tapped
 * text to onClick. The list is set at construction, and the adapter has no way to replace it.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The notices a screen shows (Firestore nativeTicketsMessages), each tapped to onClick. */
class MessagesAdapter(val messages: List<String>, private val onClick: (String) -> Unit) :
    RecyclerView.Adapter<MessagesAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun getItemCount(): Int = messages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        holder.text.text = message
        // Bound again on every bind, so a recycled holder reports the message it now shows.
        holder.text.setOnClickListener { onClick(message) }
    }
}
