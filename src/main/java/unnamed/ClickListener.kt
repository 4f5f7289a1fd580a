package unnamed

import android.os.SystemClock
import android.view.View
import com.syverio.appcompania.views.lists.fragments.MyListsFragment
import com.syverio.appcompania.views.listsmain.fragments.MyListsMainFragment

/**
 * A click listener that ignores taps closer than [intervalMs] to the last one it took. Built as
 * (owner, index) it is the click handler of a screen's view: on MyListsMainFragment (26) the add
 * button goes to the market lists tab and opens its new-list dialog.
 */
open class ClickListener(private val intervalMs: Long) : View.OnClickListener {
    private var last = 0L
    private var owner: Any? = null
    private var index = 0

    constructor(owner: Any, index: Int) : this(0L) {
        this.owner = owner
        this.index = index
    }

    open fun onClick() {
        when (val screen = owner) {
            is MyListsMainFragment -> {
                screen.binding.tabLayout.getTabAt(1)?.select()
                // The lists tab is made once the pager lays it out.
                screen.binding.viewPager.post {
                    screen.childFragmentManager.fragments.filterIsInstance<MyListsFragment>().firstOrNull()
                        ?.let { it.addListDialog.openToCreate(it.childFragmentManager) }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < intervalMs) return
        last = now
        onClick()
    }
}
