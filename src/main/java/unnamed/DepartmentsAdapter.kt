/*
 * Shows the lobby's department blocks, each with its own nested grid adapter. Each block's
 * background, title and see-more colors are parsed from its color strings, falling back to black
 * or white. Taps on the see-more text go to listener, and taps on grid items go to itemsListener.
 * Assigning items filters the blocks and redraws the whole list.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyDepartments
import com.syverio.appcompania.models.lobby.LobbyRedirect

/**
 * The lobby's department blocks: a colored block with a title, "see more" and a grid of
 * department items.
 */
class DepartmentsAdapter(
    private val listener: Listener,
    private val itemsListener: DepartmentItemsAdapter.Listener
) : RecyclerView.Adapter<DepartmentsAdapter.ViewHolder>() {

    interface Listener {
        /** The block's "see more" redirect. */
        fun onRedirectClicked(redirect: LobbyRedirect?)
    }

    /** Blocks shown; hidden ones are left out. */
    var items: List<LobbyDepartments> = emptyList()
        set(value) {
            // Only an explicit false hides a block; blocks whose visible is null or true are kept.
            field = value.filter { it.visible != false }
            // Redraws everything with no diffing, so every block rebinds and gets a fresh nested
            // adapter.
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.textView_departmentTitle)
        val seeMore: TextView = view.findViewById(R.id.textView_departmentSeeMore)
        val items: RecyclerView = view.findViewById(R.id.recyclerView_departmentItems)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_department_block, parent, false)
        )
        // The layout manager is set once per holder, not in onBindViewHolder, since holders are
        // recycled. Each grid row holds SPAN_COUNT (4) department items.
        holder.items.layoutManager = GridLayoutManager(parent.context, SPAN_COUNT)
        return holder
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val block = items[position]
        holder.itemView.setBackgroundColor(parseColor(block.backgroundColorBlock, Color.BLACK))
        holder.title.text = block.title
        holder.title.setTextColor(parseColor(block.colorTitle, Color.WHITE))
        holder.seeMore.setTextColor(parseColor(block.colorShowMore, Color.WHITE))
        // A block without a redirect hides its see-more text. The click listener below is still
        // set, but a GONE view receives no taps.
        holder.seeMore.visibility = if (block.redirectShowMore != null) View.VISIBLE else View.GONE
        holder.seeMore.setOnClickListener { listener.onRedirectClicked(block.redirectShowMore) }
        // A new nested adapter is built on every bind, so a recycled holder never keeps the
        // previous block's items.
        holder.items.adapter = DepartmentItemsAdapter(itemsListener).apply { items = block.items }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unknown color string and
     * IndexOutOfBoundsException for an empty one, and either way the default is returned. For
     * example, "#FF0000" gives red, while "" gives the default.
     */
    private fun parseColor(value: String, default: Int): Int =
        try {
            Color.parseColor(value)
        } catch (e: IllegalArgumentException) {
            default
        } catch (e: IndexOutOfBoundsException) {
            default
        }

    companion object {
        const val SPAN_COUNT = 4
    }
}
