package unnamed

import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

/** The loading footer of the frequent products' grid: one spinner row while showLoading. */
class FooterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var showLoading: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}

    override fun getItemCount() = if (showLoading) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
}
