/*
 * Binds each onboarding page according to its item type and moves the hosting ViewPager2 from the
 * page's own buttons. Wallet pages show only their picture; discount pages show picture, blurred
 * background, optional title and description, and the two buttons. The pager is found when the
 * adapter is attached, and the button handlers use it to turn pages, calling listener only on
 * going back or leaving the last page.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.syverio.appcompania.R
import com.syverio.appcompania.models.newmydiscount.DiscountOnboardingItem

/**
 * Pages of an onboarding: picture, title and description. "Siguiente" turns the page and
 * "Anterior" goes back (telling [listener] onPrevious); on the last page the button reads
 * "Empezar" and tells [listener] onNext: the user goes on past the onboarding.
 */
class OnboardingAdapter(
    /** The pages: Mi descuento's (DiscountOnboardingItem) or the wallet's (WalletOnBoarding, picture only: its screen shows the text). */
    var items: ArrayList<out Any>,
    private val listener: OnboardingItemListener? = null
) : RecyclerView.Adapter<OnboardingAdapter.PageViewHolder>() {

    /**
     * Stays null until attached to a RecyclerView inside a ViewPager2; then the buttons can only
     * reach listener.
     */
    private var pager: ViewPager2? = null

    class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        val previous: Button = view.findViewById(R.id.previous)
        val next: Button = view.findViewById(R.id.next)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // ViewPager2 hosts its pages in an inner RecyclerView whose parent is the pager itself, so
        // this finds it.
        pager = recyclerView.parent as? ViewPager2
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder =
        PageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_new_my_discount_onboarding, parent, false))

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = items[position]
        if (page is com.syverio.appcompania.models.wallet.WalletOnBoarding) {
            holder.image.setImageDrawable(page.icon)
            listOf(holder.title, holder.description, holder.previous, holder.next).forEach { it.visibility = View.GONE }
            // Returning early skips the button handlers, so wallet pages have no page-turning
            // buttons.
            return
        }
        val item = page as DiscountOnboardingItem
        holder.image.setImageDrawable(item.image)
        // The blurred image fills the whole page behind the picture.
        holder.itemView.background = item.imageBlur
        holder.title.text = item.title
        holder.title.visibility = if (item.title.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.description.text = item.description
        holder.description.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        // INVISIBLE rather than GONE keeps the button's space, so the next button stays in place
        // on the first page.
        holder.previous.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        // Computed at bind time from the current size: with 3 items only position 2 reads
        // "Empezar".
        val last = position == items.size - 1
        holder.next.setText(if (last) R.string.new_my_discount_onboarding_start else R.string.new_my_discount_onboarding_next)
        holder.previous.setOnClickListener {
            // Steps back one page; the button is hidden on page 0, so it is not tapped there.
            pager?.let { it.currentItem = it.currentItem - 1 }
            listener?.onPrevious()
        }
        holder.next.setOnClickListener {
            // The last page turns no page and only calls onNext; with no listener that tap does
            // nothing.
            if (last) listener?.onNext() else pager?.let { it.currentItem = it.currentItem + 1 }
        }
    }
}
