/*
 * Shows service notices as stacked text rows; passMessages rebuilds all rows and then makes the
 * view visible.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.syverio.appcompania.models.myshopping.ContingencyMessage

/** The shopping screens' service notices: each message's title and description, in order. */
class ContingencyMessagesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
    }

    fun passMessages(messages: List<ContingencyMessage>) {
        // Clearing first makes a second call replace the earlier notices rather than add to them.
        removeAllViews()
        messages.forEach { message ->
            addView(TextView(context).apply {
                // Title and description share one row, split by a line break; an empty list leaves
                // no rows but still shows the view.
                text = message.title + "\n" + message.description
                setPadding(24, 12, 24, 12)
                setTextColor(0xFF000000.toInt())
            })
        }
        visibility = View.VISIBLE
    }
}
