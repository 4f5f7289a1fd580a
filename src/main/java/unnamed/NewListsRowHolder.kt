package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** A row of the favourites screen's lists: a title, a detail line and an action button. */
class NewListsRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.rowTitle)
    val detail: TextView = view.findViewById(R.id.rowDetail)
    val action: Button = view.findViewById(R.id.rowAction)

    companion object {
        fun create(parent: ViewGroup) =
            NewListsRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_lists_row, parent, false))
    }
}
