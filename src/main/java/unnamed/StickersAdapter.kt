package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R

/** The event's sticker slots: a full star for each one collected, an empty one for the rest. */
class StickersAdapter(
    val stickers: MutableList<Boolean>,
    private val firebaseData: StickersFirebaseData? = null
) : RecyclerView.Adapter<StickersAdapter.Holder>() {

    /** The slot tapped to choose it, and the one tapped to leave it (new stickers screen). */
    val selectedSticker = androidx.lifecycle.MutableLiveData<Int>()
    val unselectedSticker = androidx.lifecycle.MutableLiveData<Int>()

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    /** [count] of the event's [max] slots collected. */
    fun collected(count: Int, max: Int) {
        stickers.clear()
        for (i in 0 until maxOf(max, count)) stickers.add(i < count)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_sticker, parent, false) as ImageView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.image.setBackgroundResource(if (stickers[position]) R.drawable.stickers_star_full else R.drawable.stickers_star_empty)
        holder.image.isSelected = stickers[position]
    }

    override fun getItemCount(): Int = stickers.size
}
