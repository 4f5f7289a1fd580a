package unnamed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of chips to choose one of (the fashion product page's colours and sizes): each shows its
 * text, a disabled one cannot be chosen, and the chosen position is posted to selection.
 */
abstract class ChipAdapter(private val texts: () -> List<Pair<String, Boolean>>) : RecyclerView.Adapter<ChipAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    val selection = MutableLiveData<Int>()
    var selected = -1
        private set

    override fun getItemCount(): Int = texts().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        gravity = Gravity.CENTER
        setPadding(24, 12, 24, 12)
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (text, enabled) = texts()[position]
        holder.text.text = text
        holder.text.isEnabled = enabled
        holder.text.isSelected = position == selected
        holder.text.setOnClickListener(View.OnClickListener {
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION || !texts()[at].second) return@OnClickListener
            selected = at
            notifyDataSetChanged()
            selection.value = at
        })
    }
}
