package unnamed

import androidx.core.widget.NestedScrollView
import com.syverio.appcompania.views.fashion.fragments.FashionHomeFragment

/** The fashion home's scroll once the header has been switched: collapsed below the top, expanded at it. */
class ScrollChangeListenerWithConstraints(private val fragment: FashionHomeFragment) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (scrollY == 0 && oldScrollY > 0) fragment.updateScrollConstraints(false)
        else if (scrollY > 0 && oldScrollY == 0) fragment.updateScrollConstraints(true)
    }
}
