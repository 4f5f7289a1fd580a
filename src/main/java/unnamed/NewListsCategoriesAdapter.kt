/*
 * Each section is a shared row showing only its title, bold when selected. Taps go through
 * selectPosition, which stores the index, redraws every row so the previous bold title clears, and
 * then publishes the index to clicks.
 */
package unnamed

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.models.newlists.NewListsCategoriesItem

/** The favourites screen's sections; a tapped one is selected and told through clicks (its position). */
class NewListsCategoriesAdapter(var category: ArrayList<NewListsCategoriesItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts at 0 like selected, so an observer gets the first section before any tap; setting the
     * value again also reaches observers, so a repeated tap is published too.
     */
    val clicks = MutableLiveData(0)
    var selected = 0

    fun selectPosition(position: Int) {
        selected = position
        notifyDataSetChanged()
        clicks.value = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = NewListsRowHolder.create(parent)

    override fun getItemCount() = category.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as NewListsRowHolder
        holder.title.text = category[position].categoryName
        holder.title.setTypeface(null, if (position == selected) Typeface.BOLD else Typeface.NORMAL)
        holder.detail.visibility = View.GONE
        holder.action.visibility = View.GONE
        holder.itemView.setOnClickListener { selectPosition(holder.bindingAdapterPosition) }
    }
}
