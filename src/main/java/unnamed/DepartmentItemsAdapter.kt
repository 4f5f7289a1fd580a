/*
 * Shows a lobby department's items as tiles with text, colors and an optional image. Setting items
 * sorts them by position and redraws the whole list. A tap sends the item's redirect, which may be
 * null, to the listener.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyDepartmentsItem
import com.syverio.appcompania.models.lobby.LobbyRedirect

/** The items of one department block, each opening its redirect. */
class DepartmentItemsAdapter(private val listener: Listener) : RecyclerView.Adapter<DepartmentItemsAdapter.ViewHolder>() {

    interface Listener {
        fun onRedirectClicked(redirect: LobbyRedirect?)
    }

    /** Items shown, ordered by position. */
    var items: List<LobbyDepartmentsItem> = emptyList()
        set(value) {
            // Sorting stores a sorted copy, so the order the caller passes is dropped.
            field = value.sortedBy { it.position }
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView_departmentItem)
        val textView: TextView = view.findViewById(R.id.textView_departmentItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_department_item, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.textView.text = item.text
        // An unparseable color gives white text on a black tile.
        holder.textView.setTextColor(parseColor(item.colorText, Color.WHITE))
        holder.itemView.setBackgroundColor(parseColor(item.backgroundColorItem, Color.BLACK))
        // Holders are recycled; clearing the image stops a tile from keeping the previous item's
        // picture.
        if (item.image.isNotBlank()) {
            Glide.with(holder.imageView).load(item.image).into(holder.imageView)
        } else {
            holder.imageView.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener { listener.onRedirectClicked(item.redirect) }
    }

    /**
     * Color.parseColor accepts hex such as "#FF0000" or known color names; both exceptions it
     * throws on other input return default.
     */
    private fun parseColor(value: String, default: Int): Int =
        try {
            Color.parseColor(value)
        } catch (e: IllegalArgumentException) {
            default
        } catch (e: IndexOutOfBoundsException) {
            default
        }
}
