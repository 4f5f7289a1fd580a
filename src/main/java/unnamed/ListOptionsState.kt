package unnamed

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/**
 * A list screen's options row: shown while it holds an option, hidden when empty. As a list's
 * adapter (the price checker's temporary list) each item is a loading row (a spinner).
 */
class ListOptionsState(var option: List<Int>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var items: List<Int>
        get() = option
        set(value) { option = value }

    /** The rows follow option (the name the list detail calls). */
    fun notifyChange() = notifyDataSetChanged()

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = option.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
