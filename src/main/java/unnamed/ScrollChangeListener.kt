package unnamed

import androidx.core.widget.NestedScrollView
import com.syverio.appcompania.views.fashion.fragments.FashionHomeFragment

/** The fashion home's first scroll: once the page moves down, the header collapses. */
class ScrollChangeListener(private val fragment: FashionHomeFragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY > 0) fragment.updateScrollConstraints(true)
    }
}
