/*
 * Wraps a ViewPager2: each member forwards straight to view and keeps no state of its own.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** A ViewPager2 under the names the wallet's onboarding uses. */
class OnboardingPager(val view: ViewPager2) {
    var adapter: RecyclerView.Adapter<*>?
        get() = view.adapter
        set(value) { view.adapter = value }

    val currentItem: Int get() = view.currentItem

    /**
     * With smoothScroll false the pager jumps to the page without animating.
     */
    fun setCurrentItem(item: Int, smoothScroll: Boolean) = view.setCurrentItem(item, smoothScroll)

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) = view.registerOnPageChangeCallback(callback)
}
