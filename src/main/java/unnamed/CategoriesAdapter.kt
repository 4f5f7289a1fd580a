/*
 * Lists the lobby's category blocks, and each row hosts two horizontal nested lists whose adapters
 * are rebuilt on every bind from the block's tabs and banners. The block's title and adapter
 * position are handed to those nested adapters so that their clicks report which block they came
 * from, while the see-more tap goes to listener.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syverio.appcompania.R
import com.syverio.appcompania.models.lobby.LobbyCategories
import com.syverio.appcompania.models.lobby.LobbyRedirect

/**
 * The lobby's category blocks: a title with "see more", a row of tabs and a row of banners.
 */
class CategoriesAdapter(
    private val listener: Listener,
    private val tabsListener: CategoryTabsAdapter.Listener,
    private val bannersListener: CategoryBannersAdapter.Listener
) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

    interface Listener {
        /** The block's "see more" redirect. */
        fun onRedirectSelected(redirect: LobbyRedirect?)
    }

    /** Blocks shown, ordered by position; hidden ones are left out. */
    var items: List<LobbyCategories> = emptyList()
        set(value) {
            // visible != false keeps every block whose flag is not false; the sort is stable, so
            // blocks with equal positions keep their incoming order.
            field = value.filter { it.visible != false }.sortedBy { it.position }
            // Every assignment rebinds all rows, since no diff is computed.
            notifyDataSetChanged()
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.textView_categoryTitle)
        val seeMore: TextView = view.findViewById(R.id.textView_categorySeeMore)
        val tabs: RecyclerView = view.findViewById(R.id.recyclerView_categoryTabs)
        val banners: RecyclerView = view.findViewById(R.id.recyclerView_categoryBanners)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_lobby_category_block, parent, false)
        )
        // Layout managers are set once per holder here rather than on bind, so a recycled row
        // keeps its own.
        holder.tabs.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        holder.banners.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        return holder
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val block = items[position]
        // An unparsable backgroundColor paints the row white instead of throwing.
        holder.itemView.setBackgroundColor(parseColor(block.backgroundColor, Color.WHITE))
        holder.title.text = block.title
        holder.seeMore.visibility = if (block.redirectShowMore != null) View.VISIBLE else View.GONE
        holder.seeMore.setOnClickListener { listener.onRedirectSelected(block.redirectShowMore) }
        // New nested adapters are made on each bind, so a recycled row drops the previous block's
        // tabs and banners; position is the block's index in the filtered, sorted items.
        holder.tabs.adapter = CategoryTabsAdapter(tabsListener, block.title, position).apply {
            tabs = block.tabs
        }
        holder.banners.adapter = CategoryBannersAdapter(bannersListener, block.title, position).apply {
            banners = block.banners
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unknown colour and
     * StringIndexOutOfBoundsException for an empty string; both cases return default.
     */
    private fun parseColor(value: String, default: Int): Int =
        try {
            Color.parseColor(value)
        } catch (e: IllegalArgumentException) {
            default
        } catch (e: StringIndexOutOfBoundsException) {
            default
        }
}
